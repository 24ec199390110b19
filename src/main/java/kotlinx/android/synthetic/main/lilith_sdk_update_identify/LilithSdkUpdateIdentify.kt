/*
 * Exposes each view of one layout as a typed extension property, so Activity and Fragment code can
 * write nameLabel instead of looking the view up by its R.id constant. Every view id gets three
 * accessors: a private one on AndroidExtensionsBase and public ones on Fragment and Activity. All
 * three call findViewByIdCached with the same id and the expected view class. The Fragment and
 * Activity accessors first cast the receiver to AndroidExtensionsBase, so they work only on hosts
 * that implement that type. No state is held here, and any caching is left to findViewByIdCached.
 */
package kotlinx.android.synthetic.main.lilith_sdk_update_identify

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.biz.account_ui.R

/**
 * The receiver is passed twice, once as the object the call runs on and once as its first
 * argument. The FrameLayout::class.java argument tells the call which widget type to return.
 */
private inline val AndroidExtensionsBase.contentRoot: FrameLayout 
    get() = findViewByIdCached(this, R.id.contentRoot, android.widget.FrameLayout::class.java)

public inline val Fragment.contentRoot: android.widget.FrameLayout 
    get() {
        // The `as` cast is checked at run time. A Fragment that does not implement
        // AndroidExtensionsBase throws ClassCastException here, before any view lookup starts.
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.contentRoot, android.widget.FrameLayout::class.java)
    }

public inline val Activity.contentRoot: android.widget.FrameLayout 
    get() {
        // The same run-time cast rule as the Fragment accessor applies to the Activity. An
        // Activity that is not an AndroidExtensionsBase fails on this line.
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.contentRoot, android.widget.FrameLayout::class.java)
    }

/**
 * The class argument must match the widget declared for panelContent in the layout. The view-based
 * accessor in the sibling package also asks for LinearLayout, so both paths hand back the same
 * type.
 */
private inline val AndroidExtensionsBase.panelContent: LinearLayout 
    get() = findViewByIdCached(this, R.id.panelContent, android.widget.LinearLayout::class.java)

public inline val Fragment.panelContent: android.widget.LinearLayout 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.panelContent, android.widget.LinearLayout::class.java)
    }

public inline val Activity.panelContent: android.widget.LinearLayout 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.panelContent, android.widget.LinearLayout::class.java)
    }

/**
 * titleBar is typed as plain View, so callers get only View methods from it unless they cast
 * further themselves.
 */
private inline val AndroidExtensionsBase.titleBar: View 
    get() = findViewByIdCached(this, R.id.titleBar, android.view.View::class.java)

public inline val Fragment.titleBar: android.view.View 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.titleBar, android.view.View::class.java)
    }

public inline val Activity.titleBar: android.view.View 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.titleBar, android.view.View::class.java)
    }

/**
 * identifyContent and contentRoot are both requested as FrameLayout but use distinct ids, so each
 * resolves to its own container.
 */
private inline val AndroidExtensionsBase.identifyContent: FrameLayout 
    get() = findViewByIdCached(this, R.id.identifyContent, android.widget.FrameLayout::class.java)

public inline val Fragment.identifyContent: android.widget.FrameLayout 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.identifyContent, android.widget.FrameLayout::class.java)
    }

public inline val Activity.identifyContent: android.widget.FrameLayout 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.identifyContent, android.widget.FrameLayout::class.java)
    }

private inline val AndroidExtensionsBase.identifyCard: LinearLayout 
    get() = findViewByIdCached(this, R.id.identifyCard, android.widget.LinearLayout::class.java)

public inline val Fragment.identifyCard: android.widget.LinearLayout 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.identifyCard, android.widget.LinearLayout::class.java)
    }

public inline val Activity.identifyCard: android.widget.LinearLayout 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.identifyCard, android.widget.LinearLayout::class.java)
    }

/**
 * nameTitle and nameLabel share the TextView type but have separate ids, so each one resolves to
 * its own TextView.
 */
private inline val AndroidExtensionsBase.nameTitle: TextView 
    get() = findViewByIdCached(this, R.id.nameTitle, android.widget.TextView::class.java)

public inline val Fragment.nameTitle: android.widget.TextView 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.nameTitle, android.widget.TextView::class.java)
    }

public inline val Activity.nameTitle: android.widget.TextView 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.nameTitle, android.widget.TextView::class.java)
    }

private inline val AndroidExtensionsBase.nameLabel: TextView 
    get() = findViewByIdCached(this, R.id.nameLabel, android.widget.TextView::class.java)

public inline val Fragment.nameLabel: android.widget.TextView 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.nameLabel, android.widget.TextView::class.java)
    }

public inline val Activity.nameLabel: android.widget.TextView 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.nameLabel, android.widget.TextView::class.java)
    }

private inline val AndroidExtensionsBase.idTitle: TextView 
    get() = findViewByIdCached(this, R.id.idTitle, android.widget.TextView::class.java)

public inline val Fragment.idTitle: android.widget.TextView 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.idTitle, android.widget.TextView::class.java)
    }

public inline val Activity.idTitle: android.widget.TextView 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.idTitle, android.widget.TextView::class.java)
    }

private inline val AndroidExtensionsBase.idLabel: TextView 
    get() = findViewByIdCached(this, R.id.idLabel, android.widget.TextView::class.java)

public inline val Fragment.idLabel: android.widget.TextView 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.idLabel, android.widget.TextView::class.java)
    }

public inline val Activity.idLabel: android.widget.TextView 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.idLabel, android.widget.TextView::class.java)
    }

/**
 * alertLabel follows the same three-accessor pattern. Adding a view id means adding all three
 * properties with identical id and class arguments, so that the Fragment, Activity and view-based
 * lookups stay in step.
 */
private inline val AndroidExtensionsBase.alertLabel: TextView 
    get() = findViewByIdCached(this, R.id.alertLabel, android.widget.TextView::class.java)

public inline val Fragment.alertLabel: android.widget.TextView 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.alertLabel, android.widget.TextView::class.java)
    }

public inline val Activity.alertLabel: android.widget.TextView 
    get() {
        val base = this as AndroidExtensionsBase
        return base.findViewByIdCached(base, R.id.alertLabel, android.widget.TextView::class.java)
    }
