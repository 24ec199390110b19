/*
 * Gives Activities and Fragments direct property access to views of the plan B login layout. Each
 * view has one private inline getter on AndroidExtensionsBase that calls findViewByIdCached with
 * the receiver, the id and the expected class. A public Activity getter and a public Fragment
 * getter then cast their receiver to AndroidExtensionsBase and read that private getter. Because
 * of the cast, only hosts that implement AndroidExtensionsBase can use these properties, and any
 * other Activity or Fragment throws a ClassCastException on first read.
 */
package kotlinx.android.synthetic.main.lilith_sdk_login_abroad_plan_b

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.biz.account_ui.R

/**
 * Being private and inline, this getter is copied into the two public getters below, so the cached
 * lookup is written in one place without adding an extra call.
 */
private inline val AndroidExtensionsBase.menuPanel: ConstraintLayout
  get() = findViewByIdCached(this, R.id.menuPanel, ConstraintLayout::class.java)

public val Activity.menuPanel: ConstraintLayout
  get() = (this as AndroidExtensionsBase).menuPanel

/**
 * A Fragment has no findViewById of its own, so it reaches the view through the same
 * AndroidExtensionsBase path that Activity uses.
 */
public val Fragment.menuPanel: ConstraintLayout
  get() = (this as AndroidExtensionsBase).menuPanel

private inline val AndroidExtensionsBase.loginEntriesScroll: ScrollView
  get() = findViewByIdCached(this, R.id.loginEntriesScroll, ScrollView::class.java)

public val Activity.loginEntriesScroll: ScrollView
  get() = (this as AndroidExtensionsBase).loginEntriesScroll

public val Fragment.loginEntriesScroll: ScrollView
  get() = (this as AndroidExtensionsBase).loginEntriesScroll

private inline val AndroidExtensionsBase.loginEntries: LinearLayout
  get() = findViewByIdCached(this, R.id.loginEntries, LinearLayout::class.java)

public val Activity.loginEntries: LinearLayout
  get() = (this as AndroidExtensionsBase).loginEntries

public val Fragment.loginEntries: LinearLayout
  get() = (this as AndroidExtensionsBase).loginEntries

private inline val AndroidExtensionsBase.emailEntry: View
  get() = findViewByIdCached(this, R.id.emailEntry, View::class.java)

public val Activity.emailEntry: View
  get() = (this as AndroidExtensionsBase).emailEntry

public val Fragment.emailEntry: View
  get() = (this as AndroidExtensionsBase).emailEntry

private inline val AndroidExtensionsBase.menuTipsText: TextView
  get() = findViewByIdCached(this, R.id.menuTipsText, TextView::class.java)

public val Activity.menuTipsText: TextView
  get() = (this as AndroidExtensionsBase).menuTipsText

public val Fragment.menuTipsText: TextView
  get() = (this as AndroidExtensionsBase).menuTipsText

private inline val AndroidExtensionsBase.emailPanel: View
  get() = findViewByIdCached(this, R.id.emailPanel, View::class.java)

public val Activity.emailPanel: View
  get() = (this as AndroidExtensionsBase).emailPanel

public val Fragment.emailPanel: View
  get() = (this as AndroidExtensionsBase).emailPanel
