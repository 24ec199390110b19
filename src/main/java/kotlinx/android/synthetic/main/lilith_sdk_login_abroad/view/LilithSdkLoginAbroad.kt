/*
 * Exposes the child views of the abroad login layout as read-only extension properties on any
 * View, so code holding the inflated root or another ancestor can write root.submitCodeButton
 * instead of looking up ids itself. Every getter passes three things to
 * KaceViewUtils.findViewById: the receiver, an id from the account UI R class, and the expected
 * widget class. That call is made again on each property read, so code that touches one view many
 * times may want to keep it in a local.
 */
package kotlinx.android.synthetic.main.lilith_sdk_login_abroad.view

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.Guideline

import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.biz.account_ui.R

/**
 * The class argument sets the static type this getter returns, so the layout entry with this id
 * has to be a LinearLayout for the declared type to match.
 */
public val View.contentPanel: LinearLayout
  get() = KaceViewUtils.findViewById(
      this,
      R.id.contentPanel,
      LinearLayout::class.java
  )

public val View.loginFormScroll: ScrollView
  get() = KaceViewUtils.findViewById(
      this,
      R.id.loginFormScroll,
      ScrollView::class.java
  )

public val View.loginByCodePanel: LinearLayout
  get() = KaceViewUtils.findViewById(
      this,
      R.id.loginByCodePanel,
      LinearLayout::class.java
  )

public val View.tipsText: TextView
  get() = KaceViewUtils.findViewById(
      this,
      R.id.tipsText,
      TextView::class.java
  )

public val View.submitCodeButton: Button
  get() = KaceViewUtils.findViewById(
      this,
      R.id.submitCodeButton,
      Button::class.java
  )

public val View.switchToPasswordButton: Button
  get() = KaceViewUtils.findViewById(
      this,
      R.id.switchToPasswordButton,
      Button::class.java
  )

public val View.loginIcons: LinearLayout
  get() = KaceViewUtils.findViewById(
      this,
      R.id.loginIcons,
      LinearLayout::class.java
  )

public val View.loginByPasswordPanel: LinearLayout
  get() = KaceViewUtils.findViewById(
      this,
      R.id.loginByPasswordPanel,
      LinearLayout::class.java
  )

public val View.submitPasswordButton: Button
  get() = KaceViewUtils.findViewById(
      this,
      R.id.submitPasswordButton,
      Button::class.java
  )

/**
 * split is a ConstraintLayout Guideline, an invisible positioning helper, so reading it gives
 * access to guide settings rather than to visible content.
 */
public val View.split: Guideline
  get() = KaceViewUtils.findViewById(
      this,
      R.id.split,
      Guideline::class.java
  )

public val View.switchToCodeButton: Button
  get() = KaceViewUtils.findViewById(
      this,
      R.id.switchToCodeButton,
      Button::class.java
  )

public val View.forgotPasswordButton: Button
  get() = KaceViewUtils.findViewById(
      this,
      R.id.forgotPasswordButton,
      Button::class.java
  )
