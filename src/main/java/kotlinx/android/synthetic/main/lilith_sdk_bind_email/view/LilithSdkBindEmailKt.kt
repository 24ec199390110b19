/*
 * Gives any View the emailInputLayout and submitButton views by id through
 * KaceViewUtils.findViewById, and these getters store nothing.
 */
package kotlinx.android.synthetic.main.lilith_sdk_bind_email.view

import android.view.View
import android.widget.Button

import com.galnotra.sdk.biz.account_ui.R

public val View.emailInputLayout: View
    get() = com.kanyun.kace.KaceViewUtils.findViewById(this, R.id.emailInputLayout, android.view.View::class.java)

public val View.submitButton: Button
    get() = com.kanyun.kace.KaceViewUtils.findViewById(this, R.id.submitButton, android.widget.Button::class.java)
