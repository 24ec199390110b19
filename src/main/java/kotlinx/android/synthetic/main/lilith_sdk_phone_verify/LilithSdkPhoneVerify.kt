package kotlinx.android.synthetic.main.lilith_sdk_phone_verify

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R

/**
 * R.id.modalPanel is read as a LinearLayout here and as a FrameLayout by the profile activity
 * extensions, so importing both packages makes modalPanel ambiguous.
 */
private inline val AndroidExtensionsBase.modalPanel: LinearLayout
    get() = findViewByIdCached(this, R.id.modalPanel, LinearLayout::class.java)

/**
 * Direct reference to [android.widget.LinearLayout] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of activity's content view with `id` being `modalPanel`.
 */
public val Activity.modalPanel: LinearLayout
    get() = (this as AndroidExtensionsBase).modalPanel

/**
 * Direct reference to [android.widget.LinearLayout] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of fragment's content view with `id` being `modalPanel`.
 */
public val Fragment.modalPanel: LinearLayout
    get() = (this as AndroidExtensionsBase).modalPanel

/**
 * The public Activity and Fragment getters below cast their receiver to AndroidExtensionsBase. A
 * host that does not implement it throws ClassCastException.
 */
private inline val AndroidExtensionsBase.titleBar: TitleBar
    get() = findViewByIdCached(this, R.id.titleBar, TitleBar::class.java)

/**
 * Direct reference to [com.galnotra.sdk.base.ui.view.TitleBar] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of activity's content view with `id` being `titleBar`.
 */
public val Activity.titleBar: TitleBar
    get() = (this as AndroidExtensionsBase).titleBar

/**
 * Direct reference to [com.galnotra.sdk.base.ui.view.TitleBar] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of fragment's content view with `id` being `titleBar`.
 */
public val Fragment.titleBar: TitleBar
    get() = (this as AndroidExtensionsBase).titleBar

/**
 * These lookups go through findViewByIdCached with the host passed in. The View variants in the
 * view package call KaceViewUtils.findViewById on every access instead.
 */
private inline val AndroidExtensionsBase.descriptionText: TextView
    get() = findViewByIdCached(this, R.id.descriptionText, TextView::class.java)

/**
 * Direct reference to [android.widget.TextView] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of activity's content view with `id` being `descriptionText`.
 */
public val Activity.descriptionText: TextView
    get() = (this as AndroidExtensionsBase).descriptionText

/**
 * Direct reference to [android.widget.TextView] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of fragment's content view with `id` being `descriptionText`.
 */
public val Fragment.descriptionText: TextView
    get() = (this as AndroidExtensionsBase).descriptionText

/**
 * descriptionText, phoneNum and smsHintText all return TextView and differ only by id. Swapping
 * two ids still compiles.
 */
private inline val AndroidExtensionsBase.phoneNum: TextView
    get() = findViewByIdCached(this, R.id.phoneNum, TextView::class.java)

/**
 * Direct reference to [android.widget.TextView] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of activity's content view with `id` being `phoneNum`.
 */
public val Activity.phoneNum: TextView
    get() = (this as AndroidExtensionsBase).phoneNum

/**
 * Direct reference to [android.widget.TextView] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of fragment's content view with `id` being `phoneNum`.
 */
public val Fragment.phoneNum: TextView
    get() = (this as AndroidExtensionsBase).phoneNum

private inline val AndroidExtensionsBase.smsHintText: TextView
    get() = findViewByIdCached(this, R.id.smsHintText, TextView::class.java)

/**
 * Direct reference to [android.widget.TextView] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of activity's content view with `id` being `smsHintText`.
 */
public val Activity.smsHintText: TextView
    get() = (this as AndroidExtensionsBase).smsHintText

/**
 * Direct reference to [android.widget.TextView] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of fragment's content view with `id` being `smsHintText`.
 */
public val Fragment.smsHintText: TextView
    get() = (this as AndroidExtensionsBase).smsHintText

/**
 * btnVerify is the only Button among this layout's extensions, and it uses the same host cast and
 * cached lookup as the rest.
 */
private inline val AndroidExtensionsBase.btnVerify: Button
    get() = findViewByIdCached(this, R.id.btnVerify, Button::class.java)

/**
 * Direct reference to [android.widget.Button] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of activity's content view with `id` being `btnVerify`.
 */
public val Activity.btnVerify: Button
    get() = (this as AndroidExtensionsBase).btnVerify

/**
 * Direct reference to [android.widget.Button] from `lilith_sdk_phone_verify` layout file.
 * The returned value is a descendant of fragment's content view with `id` being `btnVerify`.
 */
public val Fragment.btnVerify: Button
    get() = (this as AndroidExtensionsBase).btnVerify
