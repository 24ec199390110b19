/*
 * Builds a title bar by inflating a fixed layout into this FrameLayout and holding its back/start
 * button, close/end button, title text and logo. Each property setter pushes its value straight
 * into the matching child view and shows or hides that view, so the stored field and the UI stay
 * in step. The init block applies the XML attributes through those same setters, so their order
 * decides which image and visibility win. Icon and title sizes come from dimension resources,
 * applied on configuration changes or when refreshResponsive is called.
 */
package com.galnotra.sdk.base.ui.view

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.galnotra.sdk.base.ui.DiagnosticDialogHelper
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.base.util.getActivity

class TitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
): FrameLayout(context, attrs) {

    val startIconButton: ImageButton
    val endIconButton: ImageButton
    val titleView: TextView
    val iconView: ImageView

    /**
     * The setter always loads the back drawable, replacing any startIcon image, and shows the
     * button only while the flag is true.
     */
    var showBack: Boolean = false
        set(value) {
            field = value
            startIconButton.setImageResource(R.drawable.lilith_sdk_icon_back)
            startIconButton.visibility = if (value) View.VISIBLE else View.GONE
        }

    var showClose: Boolean = false
        set(value) {
            field = value
            endIconButton.setImageResource(R.drawable.lilith_sdk_icon_close)
            endIconButton.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * A null value hides the start button even when showBack is true, and a non-null one shows it
     * whatever the flag is.
     */
    var startIcon: Drawable? = null
        set(value) {
            field = value
            startIconButton.setImageDrawable(value)
            startIconButton.visibility = if (value != null) View.VISIBLE else View.GONE
        }

    var endIcon: Drawable? = null
        set(value) {
            field = value
            endIconButton.setImageDrawable(value)
            endIconButton.visibility = if (value != null) View.VISIBLE else View.GONE
        }

    var icon: Drawable? = null
        set(value) {
            field = value
            iconView.setImageDrawable(value)
            iconView.visibility = if (value != null) View.VISIBLE else View.GONE
        }

    var title: CharSequence? = null
        set(value) {
            field = value
            titleView.text = value
        }

    init {
        inflate(context, R.layout.lilith_sdk_title_bar, this)
        startIconButton = findViewById(R.id.startIcon)
        endIconButton = findViewById(R.id.endIcon)
        titleView = findViewById(R.id.title)
        iconView = findViewById(R.id.logo)

        // Reads only attributes given on the view itself (no default style), and the finally block
        // recycles the array even when a setter throws.
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.LilithSDKTitleBar, 0, 0)
        try {
            icon = ta.getDrawable(R.styleable.LilithSDKTitleBar_icon)
            title = ta.getString(R.styleable.LilithSDKTitleBar_title)
            val titleAppearance = ta.getResourceId(R.styleable.LilithSDKTitleBar_titleTextAppearance, 0)
            // Apply the appearance attribute if it exists
            if (titleAppearance != 0) {
                TextViewCompat.setTextAppearance(titleView, titleAppearance)
            }

            // showBack and showClose run before startIcon and endIcon, so a custom icon from XML
            // replaces the back or close drawable and forces the button visible. An absent custom
            // icon is skipped, so it cannot hide what the flag showed.
            showBack = ta.getBoolean(R.styleable.LilithSDKTitleBar_showBack, false)
            showClose = ta.getBoolean(R.styleable.LilithSDKTitleBar_showClose, false)

            val startIcon = ta.getDrawable(R.styleable.LilithSDKTitleBar_startIcon)
            if (startIcon != null) {
                this.startIcon = startIcon
            }
            val endIcon = ta.getDrawable(R.styleable.LilithSDKTitleBar_endIcon)
            if (endIcon != null) {
                this.endIcon = endIcon
            }
        } finally {
            ta.recycle()
        }

        DiagnosticDialogHelper.attach(titleView)
        startIconButton.doOnClick {
            // The back action runs only while showBack is true, so a button made visible only by
            // startIcon does nothing here.
            if (showBack) {
                context.getActivity()?.onBackPressed()
            }
        }
        endIconButton.doOnClick {
            if (showClose) {
                // Close also goes through onBackPressed, so it behaves the same as back.
                context.getActivity()?.onBackPressed()
            }
        }
    }

    fun setTitle(@StringRes resId: Int) {
        // A resource id of 0 clears the title instead of looking up a string.
        title = if (resId == 0) null else context.getString(resId)
    }

    fun setIcon(@DrawableRes resId: Int) {
        icon = getDrawableOrNull(resId)
    }

    fun setStartIcon(@DrawableRes resId: Int) {
        startIcon = getDrawableOrNull(resId)
    }

    fun setEndIcon(@DrawableRes resId: Int) {
        endIcon = getDrawableOrNull(resId)
    }

    val backButton: ImageButton get() = startIconButton

    val closeButton: ImageButton get() = endIconButton

    /**
     * Any exception while loading, such as an unknown id, becomes null, so the setter hides that
     * view.
     */
    private fun getDrawableOrNull(@DrawableRes resId: Int): Drawable? = try {
        ContextCompat.getDrawable(context, resId)
    } catch (e: Exception) {
        null
    }

    /**
     * init never calls this, so the dimension-based sizes apply only after a configuration change
     * or a refreshResponsive call.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyResponsiveIconSizes()
    }

    /**
     * A caller can pass other Resources, for example ones built for another configuration, to size
     * the views from them.
     */
    fun refreshResponsive(res: Resources = resources) {
        applyResponsiveIconSizes(res)
    }

    private fun applyResponsiveIconSizes(res: Resources = resources) {
        val iconSize = res.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_icon_size_md)
        val logoHeight = res.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_icon_size_sm)

        // Back 按钮
        val backLp = startIconButton.layoutParams
        // Assigning layoutParams back to the view is what makes it lay out again with the new
        // size.
        backLp.width  = iconSize
        backLp.height = iconSize
        startIconButton.layoutParams = backLp

        // Close 按钮
        val closeLp = endIconButton.layoutParams
        closeLp.width  = iconSize
        closeLp.height = iconSize
        endIconButton.layoutParams = closeLp

        // Logo 高度
        val logoLp = iconView.layoutParams
        logoLp.height = logoHeight
        iconView.layoutParams = logoLp

        // 标题字号
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.lilith_sdk_profile_mobile_font_size_md))

        // 两侧间距
        (iconView.parent as? View)?.let { parent ->
            val children = parent.layoutParams as ViewGroup.MarginLayoutParams
            // Both margins equal the button size, for example 48 px each side when the dimension
            // resolves to 48 px. The parent must use MarginLayoutParams, otherwise the cast
            // throws.
            children.marginStart = iconSize
            children.marginEnd = iconSize
            parent.layoutParams = children
        }
    }
}
