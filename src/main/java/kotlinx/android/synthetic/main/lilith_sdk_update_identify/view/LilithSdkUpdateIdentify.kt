/*
 * Gives every view of the same layout a typed extension property on any View, so code holding a
 * root View can reach its children by name. Each getter hands the receiver, the R.id constant and
 * the expected class to KaceViewUtils.findViewById. No cast to AndroidExtensionsBase is needed,
 * unlike the Activity and Fragment accessors in the parent package.
 */
package kotlinx.android.synthetic.main.lilith_sdk_update_identify.view

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.biz.account_ui.R

/**
 * The receiver is the view the search starts from. It uses the same id and class as the
 * parent-package accessors, so both paths return the same widget type.
 */
public inline val android.view.View.contentRoot: FrameLayout 
    get() = KaceViewUtils.findViewById(this, R.id.contentRoot, android.widget.FrameLayout::class.java)

public inline val android.view.View.panelContent: LinearLayout 
    get() = KaceViewUtils.findViewById(this, R.id.panelContent, android.widget.LinearLayout::class.java)

public inline val android.view.View.titleBar: android.view.View 
    get() = KaceViewUtils.findViewById(this, R.id.titleBar, android.view.View::class.java)

public inline val android.view.View.identifyContent: FrameLayout 
    get() = KaceViewUtils.findViewById(this, R.id.identifyContent, android.widget.FrameLayout::class.java)

public inline val android.view.View.identifyCard: LinearLayout 
    get() = KaceViewUtils.findViewById(this, R.id.identifyCard, android.widget.LinearLayout::class.java)

public inline val android.view.View.nameTitle: TextView 
    get() = KaceViewUtils.findViewById(this, R.id.nameTitle, android.widget.TextView::class.java)

public inline val android.view.View.nameLabel: TextView 
    get() = KaceViewUtils.findViewById(this, R.id.nameLabel, android.widget.TextView::class.java)

public inline val android.view.View.idTitle: TextView 
    get() = KaceViewUtils.findViewById(this, R.id.idTitle, android.widget.TextView::class.java)

public inline val android.view.View.idLabel: TextView 
    get() = KaceViewUtils.findViewById(this, R.id.idLabel, android.widget.TextView::class.java)

public inline val android.view.View.alertLabel: TextView 
    get() = KaceViewUtils.findViewById(this, R.id.alertLabel, android.widget.TextView::class.java)
