/*
 * These are the same three password views as the Activity and Fragment getters, but they are
 * reached from any View through KaceViewUtils.findViewById. The lookup runs on every read, since
 * each getter is inline and stores nothing.
 */
package kotlinx.android.synthetic.main.lilith_sdk_password_input.view

import android.view.View
import android.widget.EditText
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout

import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.biz.account_ui.R

public inline val View.passwordInputLayout: ConstraintLayout
  get() = KaceViewUtils.findViewById(this, R.id.passwordInputLayout, ConstraintLayout::class.java)

public inline val View.passwordEditText: EditText
  get() = KaceViewUtils.findViewById(this, R.id.passwordEditText, EditText::class.java)

public inline val View.passwordToggle: ImageButton
  get() = KaceViewUtils.findViewById(this, R.id.passwordToggle, ImageButton::class.java)
