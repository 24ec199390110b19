/*
 * View-receiver getters for the phone input layout, each calling KaceViewUtils.findViewById on
 * every read. phoneInputLayout and phoneEditText share names and ids with the login publication
 * getters but live in a separate package.
 */
package kotlinx.android.synthetic.main.lilith_sdk_phone_input.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.biz.account_ui.R

public inline val View.phoneInputLayout: ConstraintLayout
  get() = KaceViewUtils.findViewById(this, R.id.phoneInputLayout, ConstraintLayout::class.java)

public inline val View.phoneEditText: EditText
  get() = KaceViewUtils.findViewById(this, R.id.phoneEditText, EditText::class.java)

public inline val View.clearButton: ImageView
  get() = KaceViewUtils.findViewById(this, R.id.clearButton, ImageView::class.java)
