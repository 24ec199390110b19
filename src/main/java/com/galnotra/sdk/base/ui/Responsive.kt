/*
 * Re-applies resource-driven sizes to views through a ResponsiveResolver, so backgrounds, margins,
 * padding, sizes and text sizes are reloaded from its resources and theme rather than from the
 * view's own context. currentWindowConfiguration builds a Configuration from the activity's window
 * bounds minus system bars and cutout, so layouts can react to the actual window instead of the
 * whole display. Each margin and constraint helper reads the view's current layout params, changes
 * fields and assigns them back, and expects the params to be of the cast type. The plain (view,
 * ...) functions forward to the extensions under distinct JVM names.
 */
package com.galnotra.sdk.base.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.CompoundButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galnotra.sdk.base.util.getActivity
import kotlin.math.roundToInt

const val RESPONSIVE_LOG_TAG = "LilithResponsive"

@Suppress("DEPRECATION")
internal fun Context.currentWindowConfiguration(base: Configuration = resources.configuration): Configuration {
    // Before API 30 there is no currentWindowMetrics, and without an activity there is no window
    // manager, so the incoming configuration is returned unchanged.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return base
    val activity = this.getActivity() ?: return base
    val windowMetrics = activity.windowManager.currentWindowMetrics
    // Subtracting system bars and the display cutout leaves the usable area; for example,
    // 1080x2400 bounds with a 63px top and a 126px bottom inset give 1080x2211.
    val insets = windowMetrics.windowInsets.getInsets(
        WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout(),
    )
    val widthPx = windowMetrics.bounds.width() - insets.left - insets.right
    val heightPx = windowMetrics.bounds.height() - insets.top - insets.bottom
    // From API 34 the window metrics carry density directly (2.75 * 160 = 440 dpi); earlier
    // versions fall back to the display's real metrics, and a non-positive result falls back to
    // base.densityDpi.
    val densityDpi = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> (windowMetrics.density * DisplayMetrics.DENSITY_DEFAULT).roundToInt()
        else -> {
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay?.getRealMetrics(metrics)
            metrics.densityDpi
        }
    }.takeIf { it > 0 } ?: base.densityDpi
    val density = densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat()
    // A window with no area yields no usable dp size, so the base configuration is kept.
    if (widthPx <= 0 || heightPx <= 0) return base
    // Pixels divided by density give dp: 1080px at 440 dpi (density 2.75) is 392.7, which rounds
    // to 393dp.
    val widthDp = (widthPx / density).roundToInt()
    val heightDp = (heightPx / density).roundToInt()
    // Works on a copy, so resources.configuration itself is left untouched; the smallest width is
    // taken from the smaller of the two new sides.
    return Configuration(base).apply {
        this.densityDpi = densityDpi
        screenWidthDp = widthDp
        screenHeightDp = heightDp
        smallestScreenWidthDp = minOf(widthDp, heightDp)
    }
}

/** Reloads the background through the resolver. */
internal fun View.refreshBackground(backgroundRes: Int, resolver: ResponsiveResolver) {
    background = resolver.getDrawable(backgroundRes)
}

internal fun CompoundButton.refreshButtonDrawable(drawableRes: Int, resolver: ResponsiveResolver) {
    setButtonDrawable(resolver.getDrawable(drawableRes))
}

internal fun View.refreshMarginTop(dimenRes: Int, resolver: ResponsiveResolver) {
    // The cast throws if the view has no layout params or they carry no margins.
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.topMargin = resolver.resources.getDimensionPixelSize(dimenRes)
    // Assigning the params back requests a new layout; changing the field alone would not.
    layoutParams = params
}

internal fun View.refreshMarginBottom(dimenRes: Int, resolver: ResponsiveResolver) {
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.bottomMargin = resolver.resources.getDimensionPixelSize(dimenRes)
    layoutParams = params
}

internal fun View.refreshMarginEnd(dimenRes: Int, resolver: ResponsiveResolver) {
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.marginEnd = resolver.resources.getDimensionPixelSize(dimenRes)
    layoutParams = params
}

internal fun View.refreshMarginStart(dimenRes: Int, resolver: ResponsiveResolver) {
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.marginStart = resolver.resources.getDimensionPixelSize(dimenRes)
    layoutParams = params
}

internal fun View.refreshMarginHorizontal(dimenRes: Int, resolver: ResponsiveResolver) {
    val margin = resolver.resources.getDimensionPixelSize(dimenRes)
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.marginStart = margin
    params.marginEnd = margin
    layoutParams = params
}

internal fun View.refreshMarginVertical(dimenRes: Int, resolver: ResponsiveResolver) {
    val margin = resolver.resources.getDimensionPixelSize(dimenRes)
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.topMargin = margin
    params.bottomMargin = margin
    layoutParams = params
}

/**
 * Width and height take the same pixel value, which gives a square; the existing params object is
 * mutated and then reassigned.
 */
internal fun View.refreshSize(dimenRes: Int, resolver: ResponsiveResolver) {
    val size = resolver.resources.getDimensionPixelSize(dimenRes)
    layoutParams = layoutParams.apply {
        width = size
        height = size
    }
}

internal fun View.refreshMinHeight(dimenRes: Int, resolver: ResponsiveResolver) {
    minimumHeight = resolver.resources.getDimensionPixelSize(dimenRes)
}

/**
 * Valid only for children of a ConstraintLayout; matchConstraintMaxWidth caps a match-constraint
 * width.
 */
internal fun View.refreshConstraintWidthMax(dimenRes: Int, resolver: ResponsiveResolver) {
    val params = layoutParams as ConstraintLayout.LayoutParams
    params.matchConstraintMaxWidth = resolver.resources.getDimensionPixelSize(dimenRes)
    layoutParams = params
}

/**
 * Relative padding keeps start and end correct in right-to-left layouts, while top and bottom stay
 * as they are.
 */
internal fun View.refreshPaddingHorizontal(startRes: Int, endRes: Int, resolver: ResponsiveResolver) {
    setPaddingRelative(
        resolver.resources.getDimensionPixelSize(startRes),
        paddingTop,
        resolver.resources.getDimensionPixelSize(endRes),
        paddingBottom,
    )
}

internal fun View.refreshPaddingVertical(dimenRes: Int, resolver: ResponsiveResolver) {
    val padding = resolver.resources.getDimensionPixelSize(dimenRes)
    setPaddingRelative(paddingStart, padding, paddingEnd, padding)
}

internal fun View.refreshPaddingTop(dimenRes: Int, resolver: ResponsiveResolver) {
    setPaddingRelative(paddingStart, resolver.resources.getDimensionPixelSize(dimenRes), paddingEnd, paddingBottom)
}

internal fun View.refreshPaddingBottom(dimenRes: Int, resolver: ResponsiveResolver) {
    setPaddingRelative(paddingStart, paddingTop, paddingEnd, resolver.resources.getDimensionPixelSize(dimenRes))
}

/**
 * getDimension keeps the fractional pixel value, and COMPLEX_UNIT_PX stops the size from being
 * scaled again by density or font scale.
 */
internal fun TextView.refreshTextSize(dimenRes: Int, resolver: ResponsiveResolver) {
    setTextSize(TypedValue.COMPLEX_UNIT_PX, resolver.resources.getDimension(dimenRes))
}

// Applies only the textSize of the given text appearance style.
internal fun TextView.refreshTextAppearanceSize(styleRes: Int, resolver: ResponsiveResolver) {
    // Reads only the textSize attribute of the style through the resolver's theme; -1 marks a
    // missing value.
    val textSizeAttr = resolver.theme.obtainStyledAttributes(styleRes, intArrayOf(android.R.attr.textSize))
    val sizePx = try {
        textSizeAttr.getDimensionPixelSize(0, -1)
    } finally {
        // The TypedArray is recycled even when reading fails.
        textSizeAttr.recycle()
    }
    // A style without textSize, or with a zero size, leaves the current size alone instead of
    // shrinking the text.
    if (sizePx > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx.toFloat())
}

/**
 * Uses the view's own resources, unlike the refresh variant, which reads the resolver's.
 */
internal fun TextView.applyHintTextSize(dimenRes: Int) {
    applyHintTextSizePx(resources.getDimensionPixelSize(dimenRes))
}

internal fun TextView.refreshHintTextSize(dimenRes: Int, resolver: ResponsiveResolver) {
    applyHintTextSizePx(resolver.resources.getDimensionPixelSize(dimenRes))
}

private fun TextView.applyHintTextSizePx(px: Int) {
    // A missing or empty hint is left as it is. Otherwise the hint is rebuilt from plain text, so
    // any earlier spans on it, including a previous size span, are dropped.
    val hintText = hint?.toString()?.takeIf { it.isNotEmpty() } ?: return
    hint = SpannableString(hintText).apply {
        // The span covers the whole string, and the inclusive flags let it extend to text inserted
        // at either end.
        setSpan(AbsoluteSizeSpan(px), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    }
}

/**
 * One spacing value sets the start, end and bottom padding and the top and bottom margins, while
 * the current top padding is kept; for example, 24px gives padding 24/top/24/24 and 24px margins
 * above and below.
 */
internal fun View.refreshModalPanelChrome(backgroundRes: Int, resolver: ResponsiveResolver) {
    refreshBackground(backgroundRes, resolver)
    val marginPx = resolver.resources.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_space_lg)
    setPaddingRelative(marginPx, paddingTop, marginPx, marginPx)
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.topMargin = marginPx
    params.bottomMargin = marginPx
    layoutParams = params
}

// The same helpers in plain form, (view, ...) as several screens call them.
@JvmName("refreshBackgroundOf")
internal fun refreshBackground(view: View, backgroundRes: Int, resolver: ResponsiveResolver) = view.refreshBackground(backgroundRes, resolver)
@JvmName("refreshButtonDrawableOf")
internal fun refreshButtonDrawable(view: CompoundButton, drawableRes: Int, resolver: ResponsiveResolver) = view.refreshButtonDrawable(drawableRes, resolver)
@JvmName("refreshMarginTopOf")
internal fun refreshMarginTop(view: View, dimenRes: Int, resolver: ResponsiveResolver) = view.refreshMarginTop(dimenRes, resolver)
@JvmName("refreshMarginBottomOf")
internal fun refreshMarginBottom(view: View, dimenRes: Int, resolver: ResponsiveResolver) = view.refreshMarginBottom(dimenRes, resolver)
@JvmName("refreshMarginEndOf")
internal fun refreshMarginEnd(view: View, dimenRes: Int, resolver: ResponsiveResolver) = view.refreshMarginEnd(dimenRes, resolver)
@JvmName("refreshMarginStartOf")
internal fun refreshMarginStart(view: View, dimenRes: Int, resolver: ResponsiveResolver) = view.refreshMarginStart(dimenRes, resolver)
@JvmName("refreshMarginHorizontalOf")
internal fun refreshMarginHorizontal(view: View, dimenRes: Int, resolver: ResponsiveResolver) = view.refreshMarginHorizontal(dimenRes, resolver)
@JvmName("refreshMarginVerticalOf")
internal fun refreshMarginVertical(view: View, dimenRes: Int, resolver: ResponsiveResolver) = view.refreshMarginVertical(dimenRes, resolver)
@JvmName("refreshSizeOf")
internal fun refreshSize(view: View, dimenRes: Int, resolver: ResponsiveResolver) = view.refreshSize(dimenRes, resolver)
@JvmName("refreshMinHeightOf")
internal fun refreshMinHeight(view: View, dimenRes: Int, resolver: ResponsiveResolver) = view.refreshMinHeight(dimenRes, resolver)
@JvmName("refreshConstraintWidthMaxOf")
internal fun refreshConstraintWidthMax(view: View, dimenRes: Int, resolver: ResponsiveResolver) = view.refreshConstraintWidthMax(dimenRes, resolver)
@JvmName("refreshPaddingHorizontalOf")
internal fun refreshPaddingHorizontal(view: View, startRes: Int, endRes: Int, resolver: ResponsiveResolver) = view.refreshPaddingHorizontal(startRes, endRes, resolver)
@JvmName("refreshPaddingVerticalOf")
internal fun refreshPaddingVertical(view: View, dimenRes: Int, resolver: ResponsiveResolver) = view.refreshPaddingVertical(dimenRes, resolver)
@JvmName("refreshPaddingTopOf")
internal fun refreshPaddingTop(view: View, dimenRes: Int, resolver: ResponsiveResolver) = view.refreshPaddingTop(dimenRes, resolver)
@JvmName("refreshPaddingBottomOf")
internal fun refreshPaddingBottom(view: View, dimenRes: Int, resolver: ResponsiveResolver) = view.refreshPaddingBottom(dimenRes, resolver)
@JvmName("refreshTextSizeOf")
internal fun refreshTextSize(view: TextView, dimenRes: Int, resolver: ResponsiveResolver) = view.refreshTextSize(dimenRes, resolver)
@JvmName("refreshTextAppearanceSizeOf")
internal fun refreshTextAppearanceSize(view: TextView, styleRes: Int, resolver: ResponsiveResolver) = view.refreshTextAppearanceSize(styleRes, resolver)
@JvmName("applyHintTextSizeOf")
internal fun applyHintTextSize(view: TextView, dimenRes: Int) = view.applyHintTextSize(dimenRes)
@JvmName("refreshHintTextSizeOf")
internal fun refreshHintTextSize(view: TextView, dimenRes: Int, resolver: ResponsiveResolver) = view.refreshHintTextSize(dimenRes, resolver)
@JvmName("refreshModalPanelChromeOf")
internal fun refreshModalPanelChrome(view: View, backgroundRes: Int, resolver: ResponsiveResolver) = view.refreshModalPanelChrome(backgroundRes, resolver)
/**
 * The default base is evaluated on each call, so it reflects the context's configuration at that
 * moment.
 */
@JvmName("currentWindowConfigurationOf")
internal fun currentWindowConfiguration(context: Context, base: Configuration = context.resources.configuration) =
    context.currentWindowConfiguration(base)
