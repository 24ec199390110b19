/*
 * Produces a ViewModelStore by calling ownerProducer on each invocation and returning that owner's
 * store.
 */
package com.galnotra.sdk.account.ui.profile

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStore by { ownerProducer().viewModelStore }
