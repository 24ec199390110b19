/*
 * Sets up login title bars on a TitleBar or an AlertController, with back, close and an optional
 * QR-code button. The QR button appears only when the config switch is on, a QR handler is given
 * and the build is not a publication. It then takes the side opposite the dismiss button. Both
 * back and close call onClose.
 */
package com.galnotra.sdk.account.ui.login

import androidx.appcompat.content.res.AppCompatResources
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.ui.AlertController
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R

fun TitleBar.configureLoginTitleBar(
    showBack: Boolean,
    showClose: Boolean,
    onClose: () -> Unit,
    onShowQrCode: (() -> Unit)? = null,
    qrOnStart: Boolean = false,
) {
    val isQrEnabled = SDKConfig.getReadOnlyConfigBundle()
        .getBoolean("lilith_sdk_switcher_login_by_qrcode")
        && onShowQrCode != null && !SDKConfig.isPublication()
    if (isQrEnabled) {
        when {
            // With back requested and qrOnStart false, back sits at the start and QR at the end.
            // Otherwise, for example showBack true with qrOnStart true, close goes at the end and
            // QR at the start.
            showBack && !qrOnStart -> {
                this.showBack = true
                startIconButton.doOnClick {
                    onClose()
                }
                endIcon = AppCompatResources.getDrawable(
                    context,
                    R.drawable.lilith_sdk_icon_qrcode
                )
                endIconButton.doOnClick {
                    onShowQrCode()
                }
            }

            else -> {
                // In this branch the close button is shown regardless of showClose.
                this.showClose = true
                endIconButton.doOnClick {
                    onClose()
                }
                startIcon = AppCompatResources.getDrawable(
                    context,
                    R.drawable.lilith_sdk_icon_qrcode
                )
                startIconButton.doOnClick {
                    onShowQrCode()
                }
            }

        }
    } else {
        // Even without QR, qrOnStart still swaps back for close. With showBack true and qrOnStart
        // true there is no back button but there is a close button.
        this.showBack = showBack && !qrOnStart
        this.showClose = showClose || qrOnStart
        startIconButton.doOnClick {
            onClose()
        }
        endIconButton.doOnClick {
            onClose()
        }
    }
}

fun AlertController.configureLoginTitleBar(
    showBack: Boolean,
    showClose: Boolean,
    onClose: () -> Unit,
    onShowQrCode: (() -> Unit)? = null,
) {
    val isQrEnabled = SDKConfig.getReadOnlyConfigBundle()
        .getBoolean("lilith_sdk_switcher_login_by_qrcode")
        && onShowQrCode != null && !SDKConfig.isPublication()
    if (isQrEnabled) {
        when {
            // Unlike the TitleBar version there is no qrOnStart parameter, so showBack alone picks
            // the layout.
            showBack -> {
                setBackButton(true) {
                    onClose()
                }
                configureEndButton(
                    AppCompatResources.getDrawable(
                        context,
                        R.drawable.lilith_sdk_icon_qrcode
                    )
                ) {
                    onShowQrCode()
                }
            }
            else -> {
                setCloseButton(true) {
                    onClose()
                }
                configureStartButton(
                    AppCompatResources.getDrawable(
                        context,
                        R.drawable.lilith_sdk_icon_qrcode
                    )
                ) {
                    onShowQrCode()
                }
            }
        }
    } else {
        // Here each button's visibility follows its own flag, and both are wired to onClose.
        setBackButton(showBack) {
            onClose()
        }
        setCloseButton(showClose) {
            onClose()
        }
    }
}
