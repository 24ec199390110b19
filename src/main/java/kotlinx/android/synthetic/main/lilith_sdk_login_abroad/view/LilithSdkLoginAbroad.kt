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
 * Each access calls KaceViewUtils.findViewById again, so keep the result in a local instead of
 * re-reading the property inside a loop.
 */
public val View.contentPanel: LinearLayout
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.contentPanel,
      receiverClass = LinearLayout::class.java
  )

/**
 * The receiverClass argument always equals the declared property type. If the layout element's
 * class changes, change both together.
 */
public val View.loginFormScroll: ScrollView
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.loginFormScroll,
      receiverClass = ScrollView::class.java
  )

public val View.loginByCodePanel: LinearLayout
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.loginByCodePanel,
      receiverClass = LinearLayout::class.java
  )

public val View.tipsText: TextView
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.tipsText,
      receiverClass = TextView::class.java
  )

public val View.submitCodeButton: Button
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.submitCodeButton,
      receiverClass = Button::class.java
  )

public val View.switchToPasswordButton: Button
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.switchToPasswordButton,
      receiverClass = Button::class.java
  )

public val View.loginIcons: LinearLayout
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.loginIcons,
      receiverClass = LinearLayout::class.java
  )

public val View.loginByPasswordPanel: LinearLayout
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.loginByPasswordPanel,
      receiverClass = LinearLayout::class.java
  )

public val View.submitPasswordButton: Button
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.submitPasswordButton,
      receiverClass = Button::class.java
  )

/**
 * This is the only property here whose type comes from the constraintlayout library. It returns a
 * Guideline, not a LinearLayout or Button.
 */
public val View.split: Guideline
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.split,
      receiverClass = Guideline::class.java
  )

public val View.switchToCodeButton: Button
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.switchToCodeButton,
      receiverClass = Button::class.java
  )

public val View.forgotPasswordButton: Button
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.forgotPasswordButton,
      receiverClass = Button::class.java
  )
