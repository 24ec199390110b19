package kotlinx.android.synthetic.main.lilith_sdk_login_abroad_plan_b.view

import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.biz.account_ui.R

/**
 * These properties take View receivers, while the same names in the parent package take Activity
 * or Fragment receivers. Neither of those is a View, so importing both packages does not clash.
 */
public val View.menuPanel: ConstraintLayout
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.menuPanel,
      receiverClass = ConstraintLayout::class.java
  )

public val View.loginEntriesScroll: ScrollView
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.loginEntriesScroll,
      receiverClass = ScrollView::class.java
  )

public val View.loginEntries: LinearLayout
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.loginEntries,
      receiverClass = LinearLayout::class.java
  )

public val View.emailEntry: View
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.emailEntry,
      receiverClass = View::class.java
  )

public val View.menuTipsText: TextView
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.menuTipsText,
      receiverClass = TextView::class.java
  )

public val View.emailPanel: View
  get() = KaceViewUtils.findViewById(
      view = this,
      id = R.id.emailPanel,
      receiverClass = View::class.java
  )
