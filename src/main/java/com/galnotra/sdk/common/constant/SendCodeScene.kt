/*
 * Maps each verification-code scene to the wire string sent for it, and fromString turns that
 * string back into the constant. The lookup is an exact, case-sensitive comparison:
 * "reset_password" gives RESET_PWD, while "Login" or " login" give null.
 */
package com.galnotra.sdk.common.constant

enum class SendCodeScene(val scene: String) {
    GAME_AUTH("game_authentication"),
    MAIN_DEVICE("set_main_device"),
    LOGIN("login"),
    BIND("bind"),
    LOGIN_BIND("login_bind"),
    RESET_PWD("reset_password"),
    RESET_TOKEN("reset_token"),
    VIP_AUTH("vip_auth");

    companion object {
        fun fromString(value: String): SendCodeScene? {
            return when {
                value == GAME_AUTH.scene -> GAME_AUTH
                value == MAIN_DEVICE.scene -> MAIN_DEVICE
                value == LOGIN.scene -> LOGIN
                value == BIND.scene -> BIND
                value == LOGIN_BIND.scene -> LOGIN_BIND
                value == RESET_PWD.scene -> RESET_PWD
                value == RESET_TOKEN.scene -> RESET_TOKEN
                value == VIP_AUTH.scene -> VIP_AUTH
                else -> null
            }
        }
    }
}
