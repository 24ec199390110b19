/*
 * Exposes the widgets of the abroad login layout as extension properties on Activity and Fragment.
 * These are the panels, buttons, tips text, icon row, scroll container and guideline. Every public
 * getter casts its receiver to AndroidExtensionsBase and calls findViewByIdCached with the
 * receiver, the matching R.id and the widget class. The host Activity or Fragment must therefore
 * be an AndroidExtensionsBase, or the first property read throws ClassCastException. Private twins
 * declared directly on AndroidExtensionsBase make the same call without a cast.
 */
package kotlinx.android.synthetic.main.lilith_sdk_login_abroad

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment

import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.biz.account_ui.R

/**
 * The receiver is already an AndroidExtensionsBase, so it passes itself as the first argument with
 * no cast.
 */
private val AndroidExtensionsBase.`contentPanel`: LinearLayout
    get() = findViewByIdCached(this, R.id.`contentPanel`, LinearLayout::class.java)

/**
 * The as-cast is unchecked in the sense that it has no safe-call fallback, so a
 * non-AndroidExtensionsBase Activity fails here instead of yielding null.
 */
public val Activity.contentPanel: LinearLayout
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view, R.id.contentPanel,
                LinearLayout::class.java)
    }

/**
 * The Fragment instance itself, not its root View, is cast and passed as the lookup owner.
 */
public val Fragment.contentPanel: LinearLayout
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view, R.id.contentPanel,
                LinearLayout::class.java)
    }

/**
 * The class argument must match the widget declared under this id, since the property's type is
 * fixed at ScrollView.
 */
private val AndroidExtensionsBase.`loginFormScroll`: ScrollView
    get() = findViewByIdCached(this, R.id.`loginFormScroll`, ScrollView::class.java)

public val Activity.loginFormScroll: ScrollView
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view, R.id.loginFormScroll,
                ScrollView::class.java)
    }

/**
 * Same id and class as the Activity getter, so both host kinds resolve the same ScrollView from
 * this layout.
 */
public val Fragment.loginFormScroll: ScrollView
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view, R.id.loginFormScroll,
                ScrollView::class.java)
    }

private val AndroidExtensionsBase.`loginByCodePanel`: LinearLayout
    get() = findViewByIdCached(this, R.id.`loginByCodePanel`, LinearLayout::class.java)

/**
 * The code panel and the password panel are separate LinearLayouts. Nothing here toggles between
 * them; callers read both properties and decide.
 */
public val Activity.loginByCodePanel: LinearLayout
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view, R.id.loginByCodePanel,
                LinearLayout::class.java)
    }

public val Fragment.loginByCodePanel: LinearLayout
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view, R.id.loginByCodePanel,
                LinearLayout::class.java)
    }

/**
 * Private twin used when the caller already holds an AndroidExtensionsBase rather than an Activity
 * or Fragment.
 */
private val AndroidExtensionsBase.`tipsText`: TextView
    get() = findViewByIdCached(this, R.id.`tipsText`, TextView::class.java)

public val Activity.tipsText: TextView
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view, R.id.tipsText,
                TextView::class.java)
    }

/**
 * Fragment variant of tipsText. It requires the Fragment to be an AndroidExtensionsBase exactly
 * like the Activity getter does.
 */
public val Fragment.tipsText: TextView
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view, R.id.tipsText,
                TextView::class.java)
    }

private val AndroidExtensionsBase.`submitCodeButton`: Button
    get() = findViewByIdCached(this, R.id.`submitCodeButton`, Button::class.java)

/**
 * The Activity and Fragment getters in each pair differ only in receiver type. Their id and class
 * arguments must stay identical, or the two hosts would resolve different widgets.
 */
public val Activity.submitCodeButton: Button
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view,
                R.id.submitCodeButton, Button::class.java)
    }

public val Fragment.submitCodeButton: Button
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view,
                R.id.submitCodeButton, Button::class.java)
    }

private val AndroidExtensionsBase.`switchToPasswordButton`: Button
    get() = findViewByIdCached(this, R.id.`switchToPasswordButton`, Button::class.java)

public val Activity.switchToPasswordButton: Button
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view,
                R.id.switchToPasswordButton, Button::class.java)
    }

/**
 * Fragment variant: the receiver is cast before the lookup, so the precondition on the Fragment's
 * type applies on every access.
 */
public val Fragment.switchToPasswordButton: Button
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view,
                R.id.switchToPasswordButton, Button::class.java)
    }

private val AndroidExtensionsBase.`loginIcons`: LinearLayout
    get() = findViewByIdCached(this, R.id.`loginIcons`, LinearLayout::class.java)

public val Activity.loginIcons: LinearLayout
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view, R.id.loginIcons,
                LinearLayout::class.java)
    }

/**
 * Returns the icons row as a LinearLayout; any children inside it are reached through this
 * container, not through separate properties here.
 */
public val Fragment.loginIcons: LinearLayout
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view, R.id.loginIcons,
                LinearLayout::class.java)
    }

private val AndroidExtensionsBase.`loginByPasswordPanel`: LinearLayout
    get() = findViewByIdCached(this, R.id.`loginByPasswordPanel`, LinearLayout::class.java)

public val Activity.loginByPasswordPanel: LinearLayout
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view,
                R.id.loginByPasswordPanel, LinearLayout::class.java)
    }

/**
 * Fragment counterpart of the password panel lookup, keyed by the same R.id.loginByPasswordPanel.
 */
public val Fragment.loginByPasswordPanel: LinearLayout
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view,
                R.id.loginByPasswordPanel, LinearLayout::class.java)
    }

private val AndroidExtensionsBase.`submitPasswordButton`: Button
    get() = findViewByIdCached(this, R.id.`submitPasswordButton`, Button::class.java)

public val Activity.submitPasswordButton: Button
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view,
                R.id.submitPasswordButton, Button::class.java)
    }

public val Fragment.submitPasswordButton: Button
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view,
                R.id.submitPasswordButton, Button::class.java)
    }

/**
 * Guideline is a ConstraintLayout helper view that draws nothing. It is still fetched through the
 * same cached lookup as the visible widgets.
 */
private val AndroidExtensionsBase.`split`: Guideline
    get() = findViewByIdCached(this, R.id.`split`, Guideline::class.java)

public val Activity.split: Guideline
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view, R.id.split,
                Guideline::class.java)
    }

/**
 * The Fragment getter returns the same Guideline type, so constraint percentages or offsets can be
 * read or set from either host.
 */
public val Fragment.split: Guideline
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view, R.id.split,
                Guideline::class.java)
    }

private val AndroidExtensionsBase.`switchToCodeButton`: Button
    get() = findViewByIdCached(this, R.id.`switchToCodeButton`, Button::class.java)

/**
 * Switch button toward the code panel, paired with switchToPasswordButton for the opposite
 * direction.
 */
public val Activity.switchToCodeButton: Button
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view,
                R.id.switchToCodeButton, Button::class.java)
    }

public val Fragment.switchToCodeButton: Button
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view,
                R.id.switchToCodeButton, Button::class.java)
    }

private val AndroidExtensionsBase.`forgotPasswordButton`: Button
    get() = findViewByIdCached(this, R.id.`forgotPasswordButton`, Button::class.java)

/**
 * Button typed, so click listeners can be attached directly from the Activity without a further
 * cast.
 */
public val Activity.forgotPasswordButton: Button
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view,
                R.id.forgotPasswordButton, Button::class.java)
    }

/**
 * This is the last Fragment getter. Like the others, it casts the Fragment and passes
 * R.id.forgotPasswordButton with Button::class.java.
 */
public val Fragment.forgotPasswordButton: Button
    get() {
        val view = this;
        return (view as AndroidExtensionsBase).findViewByIdCached(view,
                R.id.forgotPasswordButton, Button::class.java)
    }
