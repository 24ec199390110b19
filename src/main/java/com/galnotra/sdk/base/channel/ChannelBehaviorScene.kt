package com.galnotra.sdk.base.channel

/**
 * The places in the SDK where a channel may hide an entry, take the flow over (delegate) or block
 * an interface.
 */
enum class ChannelBehaviorScene {
    Login,
    LoginPanel,
    LoginBindPanel,
    SwitchAccount,
    LocalAccounts,
    BindAccount,
    BindItem,
    AgreementPay,
    LogoutInterface,
}
