/*
 * Maps each ChannelType to the PayType and LoginType constants that ChannelServiceFactory passes
 * to PaymentService.isPayValid, ChannelServicePay.doPay and AccountService.isLoginValid.
 */
@file:JvmName("ChannelServiceKt")

package com.galnotra.sdk.base.channel

import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.PayType

/**
 * UNI and non-UNI types map to distinct PayType constants, so each is validated and paid under its
 * own type.
 */
fun ChannelType.toPayType() = when (this) {
    ChannelType.OPPO -> PayType.TYPE_OPPO
    ChannelType.HONOR -> PayType.TYPE_HONOR
    ChannelType.MI -> PayType.TYPE_XIAOMI
    ChannelType.VIVO -> PayType.TYPE_VIVO
    ChannelType.UNI_MI -> PayType.TYPE_UNI_MI
    ChannelType.UNI_OPPO -> PayType.TYPE_UNI_OPPO
    ChannelType.UNI_VIVO -> PayType.TYPE_UNI_VIVO
    ChannelType.UNI_HONOR -> PayType.TYPE_UNI_HONOR
    ChannelType.UNI_HUAWEI -> PayType.TYPE_UNI_HUAWEI
    ChannelType.UNI_TAPTAP -> PayType.TYPE_UNI_TAPTAP
    else -> PayType.TYPE_NONE
}

/**
 * This when has no else branch, so as an expression it must name every ChannelType constant;
 * adding a constant requires a new branch here.
 */
fun ChannelType.toLoginType() = when (this) {
    ChannelType.OPPO -> LoginType.TYPE_OPPO_LOGIN
    ChannelType.HONOR -> LoginType.TYPE_HONOR_LOGIN
    ChannelType.MI -> LoginType.TYPE_XIAOMI_LOGIN
    ChannelType.VIVO -> LoginType.TYPE_VIVO_LOGIN
    ChannelType.UNI_MI -> LoginType.TYPE_UNI_MI
    ChannelType.UNI_OPPO -> LoginType.TYPE_UNI_OPPO
    ChannelType.UNI_VIVO -> LoginType.TYPE_UNI_VIVO
    ChannelType.UNI_HONOR -> LoginType.TYPE_UNI_HONOR
    ChannelType.UNI_HUAWEI -> LoginType.TYPE_UNI_HUAWEI
    ChannelType.UNI_TAPTAP -> LoginType.TYPE_UNI_TAPTAP
}
