/*
 * Adapts ProfileFragmentNew.onClickPgsBinding to a (Boolean, LoginType) function type by
 * delegating to a bound reference.
 */
package com.galnotra.sdk.account.ui.profile

import com.galnotra.sdk.common.constant.LoginType

internal class PgsBindingClickHandler(
    private val receiver: ProfileFragmentNew,
) : (Boolean, LoginType) -> Unit by receiver::onClickPgsBinding
