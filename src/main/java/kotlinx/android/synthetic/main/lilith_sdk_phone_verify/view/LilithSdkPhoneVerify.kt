package kotlinx.android.synthetic.main.lilith_sdk_phone_verify.view

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R

/**
 * Direct reference to [android.widget.LinearLayout] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of that view with `id` being `modalPanel`.
 */
public val View.modalPanel: LinearLayout
    get() = KaceViewUtils.findViewById(this, R.id.modalPanel, LinearLayout::class.java)

/**
 * Direct reference to [com.galnotra.sdk.base.ui.view.TitleBar] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of that view with `id` being `titleBar`.
 */
public val View.titleBar: TitleBar
    get() = KaceViewUtils.findViewById(this, R.id.titleBar, TitleBar::class.java)

/**
 * Direct reference to [android.widget.TextView] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of that view with `id` being `descriptionText`.
 */
public val View.descriptionText: TextView
    get() = KaceViewUtils.findViewById(this, R.id.descriptionText, TextView::class.java)

/**
 * Direct reference to [android.widget.TextView] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of that view with `id` being `phoneNum`.
 */
public val View.phoneNum: TextView
    get() = KaceViewUtils.findViewById(this, R.id.phoneNum, TextView::class.java)

/**
 * Direct reference to [android.widget.TextView] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of that view with `id` being `smsHintText`.
 */
public val View.smsHintText: TextView
    get() = KaceViewUtils.findViewById(this, R.id.smsHintText, TextView::class.java)

/**
 * Direct reference to [android.widget.Button] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of that view with `id` being `btnVerify`.
 */
public val View.btnVerify: Button
    get() = KaceViewUtils.findViewById(this, R.id.btnVerify, Button::class.java)
