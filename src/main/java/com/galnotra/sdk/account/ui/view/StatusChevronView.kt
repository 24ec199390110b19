/*
 * Builds an end-aligned, vertically centred row of a red dot, a status TextView and a tinted
 * chevron icon, created in code in that order and styled from XML attributes when present. Callers
 * toggle the dot and chevron and change the text through the public setters. Under a bounded
 * width, onMeasure caps the text's max width so the visible dot and chevron keep their space.
 * refreshResponsive re-resolves the chevron size and, if an appearance was recorded, the text
 * size.
 */
package com.galnotra.sdk.account.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.refreshSize
import com.galnotra.sdk.base.ui.refreshTextAppearanceSize
import com.galnotra.sdk.biz.account_ui.R

/** 最右侧「红点 + 状态文案 + 右箭头」的横向组合视图 */
class StatusChevronView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val statusView: TextView
    private val chevronView: ImageView
    private val redDotView: View
    /**
     * Last text appearance applied, kept so refreshResponsive can re-derive the text size; 0 means
     * none and skips that refresh.
     */
    private var statusTextAppearanceRes: Int = 0

    init {
        orientation = HORIZONTAL
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
        // Sizes are dp scaled by density: at density 3 the spacing is 6 px and the dot 12 px.
        val d = resources.displayMetrics.density
        val iconSize = resources.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_icon_size_2xs)
        val space = (2 * d).toInt()
        val dotSize = (4 * d).toInt()
        redDotView = View(context).apply {
            setBackgroundResource(R.drawable.lilith_sdk_vip_red_icon)
            visibility = GONE
        }
        // The dot's end margin equals its own size, separating it from the status text.
        addView(redDotView, LayoutParams(dotSize, dotSize).apply { marginEnd = dotSize })
        statusView = TextView(context)
        addView(statusView, LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ))
        chevronView = ImageView(context).apply {
            setImageResource(R.drawable.lilith_sdk_profile_ic_next)
            ImageViewCompat.setImageTintList(
                this, android.content.res.ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.lilith_sdk_profile_user_icon_secondary)
                )
            )
        }
        addView(chevronView, LayoutParams(iconSize, iconSize).apply { marginStart = space })
        // Without attrs the defaults stay: visible chevron with secondary tint, no ellipsize and
        // no line limit.
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.StatusChevronView, defStyleAttr, 0).apply {
                try {
                    val ellipsize = getInt(R.styleable.StatusChevronView_android_ellipsize, 0)
                    // Values follow the android:ellipsize enum; 0 or any other value leaves
                    // ellipsize unset.
                    when (ellipsize) {
                        1 -> statusView.ellipsize = android.text.TextUtils.TruncateAt.START
                        2 -> statusView.ellipsize = android.text.TextUtils.TruncateAt.MIDDLE
                        3 -> statusView.ellipsize = android.text.TextUtils.TruncateAt.END
                        4 -> statusView.ellipsize = android.text.TextUtils.TruncateAt.MARQUEE
                    }
                    // -1 marks the attribute as absent, leaving maxLines at the TextView default.
                    val maxLines = getInt(R.styleable.StatusChevronView_android_maxLines, -1)
                    if (maxLines >= 0) statusView.maxLines = maxLines
                    // The appearance is applied before the explicit colour and size attributes, so
                    // those override it.
                    val appearance = getResourceId(R.styleable.StatusChevronView_statusTextAppearance, 0)
                    if (appearance != 0) {
                        statusTextAppearanceRes = appearance
                        TextViewCompat.setTextAppearance(statusView, appearance)
                    }
                    if (hasValue(R.styleable.StatusChevronView_statusTextColor)) {
                        getColorStateList(R.styleable.StatusChevronView_statusTextColor)?.let {
                            statusView.setTextColor(it)
                        }
                    }
                    if (hasValue(R.styleable.StatusChevronView_statusTextSize)) {
                        statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getDimension(R.styleable.StatusChevronView_statusTextSize, 0f))
                    }
                    getString(R.styleable.StatusChevronView_statusText)?.let { statusView.text = it }
                    // The chevron is shown unless showChevron is explicitly false.
                    chevronView.visibility = if (getBoolean(R.styleable.StatusChevronView_showChevron,
                            true)
                    ) VISIBLE else GONE
                    if (hasValue(R.styleable.StatusChevronView_chevronTint)) {
                        getColorStateList(R.styleable.StatusChevronView_chevronTint)?.let {
                            ImageViewCompat.setImageTintList(chevronView, it)
                        }
                    }
                } finally {
                    // Recycled in finally so the TypedArray is returned even if reading an
                    // attribute throws.
                    recycle()
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Capping is skipped when the text is not visible or the width is unspecified, leaving the
        // last max width in place.
        if (statusView.visibility == VISIBLE) {
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            if (widthMode != MeasureSpec.UNSPECIFIED) {
                val available = MeasureSpec.getSize(widthMeasureSpec) - paddingStart - paddingEnd
                val statusMargins = (statusView.layoutParams as MarginLayoutParams).let {
                    it.marginStart + it.marginEnd
                }
                var reservedChildren = 0
                if (redDotView.visibility == VISIBLE) {
                    val lp = redDotView.layoutParams as MarginLayoutParams
                    reservedChildren += lp.width + lp.marginStart + lp.marginEnd
                }
                if (chevronView.visibility == VISIBLE) {
                    val lp = chevronView.layoutParams as MarginLayoutParams
                    reservedChildren += lp.width + lp.marginStart + lp.marginEnd
                }
                // Example: 300 px available, dot 12 px plus 12 px margin, chevron 48 px plus 6 px
                // margin gives 300 - 24 - 54 = 222 px; a negative result clamps to 0.
                val maxStatusWidth = (available - statusMargins - reservedChildren).coerceAtLeast(0)
                // Writing only on change avoids another layout request from inside measurement.
                if (statusView.maxWidth != maxStatusWidth) statusView.maxWidth = maxStatusWidth
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    var text: CharSequence
        get() = statusView.text
        set(value) { statusView.text = value }

    fun setTextColor(color: Int) = statusView.setTextColor(color)
    fun setTextColor(colors: android.content.res.ColorStateList) = statusView.setTextColor(colors)
    fun setTextSizePx(px: Float) = statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
    /**
     * Recording the resource lets later responsive refreshes keep using this appearance's size.
     */
    fun setTextAppearance(resId: Int) {
        statusTextAppearanceRes = resId
        TextViewCompat.setTextAppearance(statusView, resId)
    }

    /**
     * Re-resolves the chevron size from its dimen and, when an appearance is recorded, the text
     * size; the dot size and spacing from init stay unchanged.
     */
    fun refreshResponsive(resolver: ResponsiveResolver) {
        refreshSize(chevronView, R.dimen.lilith_sdk_profile_mobile_icon_size_2xs, resolver)
        if (statusTextAppearanceRes != 0) {
            refreshTextAppearanceSize(statusView, statusTextAppearanceRes, resolver)
        }
    }

    /**
     * GONE removes the chevron from layout, and onMeasure then stops reserving its width.
     */
    fun setShowChevron(show: Boolean) { chevronView.visibility = if (show) VISIBLE else GONE }
    fun getShowChevron(): Boolean = chevronView.visibility == VISIBLE
    fun setChevronTint(color: Int) {
        ImageViewCompat.setImageTintList(chevronView, android.content.res.ColorStateList.valueOf(color))
    }

    fun setChevronTint(colors: android.content.res.ColorStateList) {
        ImageViewCompat.setImageTintList(chevronView, colors)
    }

    fun setShowRedDot(show: Boolean) { redDotView.visibility = if (show) VISIBLE else GONE }
    fun getShowRedDot(): Boolean = redDotView.visibility == VISIBLE
}
