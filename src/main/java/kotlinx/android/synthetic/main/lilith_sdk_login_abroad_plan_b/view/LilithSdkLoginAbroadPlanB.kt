/*
 * Repeats the plan B layout's lookups for any View receiver, so code holding an inflated view or
 * view holder can reach these children. Each property here calls KaceViewUtils.findViewById
 * directly rather than going through findViewByIdCached. This set sits in its own package, so the
 * import and the receiver type decide which set applies.
 */
package kotlinx.android.synthetic.main.lilith_sdk_login_abroad_plan_b.view

import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.biz.account_ui.R

public val View.menuPanel: ConstraintLayout
  get() = KaceViewUtils.findViewById(
      this,
      R.id.menuPanel,
      ConstraintLayout::class.java
  )

public val View.loginEntriesScroll: ScrollView
  get() = KaceViewUtils.findViewById(
      this,
      R.id.loginEntriesScroll,
      ScrollView::class.java
  )

public val View.loginEntries: LinearLayout
  get() = KaceViewUtils.findViewById(
      this,
      R.id.loginEntries,
      LinearLayout::class.java
  )

/**
 * emailEntry and emailPanel come back as plain View, so callers get no widget-specific members
 * without a cast.
 */
public val View.emailEntry: View
  get() = KaceViewUtils.findViewById(
      this,
      R.id.emailEntry,
      View::class.java
  )

public val View.menuTipsText: TextView
  get() = KaceViewUtils.findViewById(
      this,
      R.id.menuTipsText,
      TextView::class.java
  )

public val View.emailPanel: View
  get() = KaceViewUtils.findViewById(
      this,
      R.id.emailPanel,
      View::class.java
  )
