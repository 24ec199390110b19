/*
 * Wraps an AccountPickerView in a wide Alert built on a themed context and forwards show, hide,
 * dismiss and isShowing to that alert. The caller's alertBuilder receives the prepared
 * Alert.Builder and this picker and must return the Alert. The alert's responsive refresh is
 * routed to the view, and selectedUser reads the view's current choice.
 */
package com.galnotra.sdk.account.ui.view

import android.content.Context
import android.view.ContextThemeWrapper
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.modalDialogWidthPx
import com.galnotra.sdk.biz.account_ui.R

/** 账号选择器类 */
class AccountPicker(
    context: Context,
    val users: List<AutoLoginUser>,
    alertBuilder: (Alert.Builder, AccountPicker) -> Alert = { builder, _ -> builder.create() },
) {
    private val themedContext = ContextThemeWrapper(context, R.style.Theme_LilithSDK)
    private val pickerView = AccountPickerView(themedContext, users)
    private val alert =
        alertBuilder(
            Alert.Builder(themedContext)
                .setWide(true)
                .setView(pickerView.view),
            this@AccountPicker,
        ).apply {
            // The maximum width comes from modalDialogWidthPx, and each responsive refresh
            // re-applies the picker view's sizes.
            widthMaxPxProvider = ::modalDialogWidthPx
            onResponsiveRefresh = { resolver -> pickerView.refreshResponsive(resolver) }
        }

    /** 获取当前选中的用户 */
    val selectedUser: AutoLoginUser?
        get() = pickerView.selectedUser

    /** 显示账号选择弹窗 */
    fun show() {
        alert.show()
    }

    /** 隐藏账号选择弹窗 */
    fun hide() {
        alert.hide()
    }

    /** 销毁账号选择弹窗 */
    fun dismiss() {
        alert.dismiss()
    }

    /** 判断账号选择弹窗是否正在显示 */
    fun isShowing(): Boolean = alert.isShowing
}
