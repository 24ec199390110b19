/*
 * Pairs a name field with an ID field. validate checks, in order, that the name is non-empty, the
 * ID is non-empty and the ID passes FormatValidator, shows one toast for the first failure and
 * returns false; it returns true only when all three pass.
 */
package com.galnotra.sdk.base.ui.view

import android.widget.EditText

import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.common.util.FormatValidator

class NameIdInput(
    val nameEditText: EditText,
    val idEditText: EditText,
) {
    val name: String
        get() = nameEditText.value
    val id: String
        get() = idEditText.value

    fun validate(): Boolean {
        val context = nameEditText.context
        if (name.isEmpty()) {
            Toasts.show(context, "请输入真实姓名")
            return false
        }
        if (id.isEmpty()) {
            Toasts.show(context, "请输入身份证号码")
            return false
        }
        if (!FormatValidator.checkIDNumberValid(id)) {
            Toasts.show(context, "认证未通过，请提交真实信息")
            return false
        }
        return true
    }
}
