/*
 * A modal dialog that asks for a name and an id, each in its own text field, before a confirm
 * step. The close button only dismisses the dialog, while cancel dismisses it and then calls
 * onCancel. Confirm calls onConfirm with the entered values only when NameIdInput validates them,
 * and it does not dismiss the dialog itself.
 */
package com.galnotra.sdk.account.ui.profile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.base.ui.setupSystemUi
import com.galnotra.sdk.base.ui.view.NameIdInput
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.withView
import com.galnotra.sdk.biz.account_ui.R

private class DeleteAccountConfirmModal(
    context: Context,
    val onCancel: () -> Unit,
    val onConfirm: (name: String, id: String) -> Unit
) : Dialog(context, R.style.Theme_LilithSDK_Modal) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupSystemUi()
        setContentView(R.layout.lilith_sdk_delete_account_confirm)
        setupViews()
    }

    /**
     * The views are looked up here, so this must run after setContentView in onCreate.
     */
    private fun setupViews() = withView {
        KaceViewUtils.findViewById(this, R.id.titleBar, TitleBar::class.java)
            .closeButton.doOnClick { dismiss() }
        KaceViewUtils.findViewById(this, R.id.cancelButton, Button::class.java).doOnClick {
            dismiss()
            onCancel.invoke()
        }
        val nameIdInput = NameIdInput(
            KaceViewUtils.findViewById(this, R.id.nameEditText, EditText::class.java),
            KaceViewUtils.findViewById(this, R.id.idEditText, EditText::class.java)
        )
        KaceViewUtils.findViewById(this, R.id.confirmButton, Button::class.java).doOnClick {
            // If validation fails, nothing is called and the dialog stays open. If it passes, the
            // caller receives the name and id and is responsible for dismissing the dialog.
            if (nameIdInput.validate()) {
                onConfirm.invoke(
                    nameIdInput.name,
                    nameIdInput.id
                )
            }
        }
    }
}
