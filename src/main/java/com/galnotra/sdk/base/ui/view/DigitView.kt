/*
 * A single input cell: a FrameLayout wrapping a styled TextView that shows either one character or
 * a blinking coloured "|" cursor. setState chooses which of the two to show and starts or stops
 * the blink. refreshResponsive reloads the background and text size from a supplied resources and
 * theme pair, such as a ResponsiveResolver's.
 */
package com.galnotra.sdk.base.ui.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.galnotra.sdk.base.ui.R
import kotlin.math.roundToInt

/**
 * 单格数字显示：展示一个字符，或闪烁的光标。
 */
internal class DigitView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * The style is passed as defStyleRes with defStyleAttr 0, so it applies wherever the XML attrs
     * don't override it.
     */
    private val textView = TextView(context, attrs, 0, R.style.Widget_LilithSDK_InputDigit)
    private val cursor: CharSequence = SpannableStringBuilder("|").apply {
        val typedArray = context.obtainStyledAttributes(
            attrs, intArrayOf(android.R.attr.colorControlActivated), 0, 0
        )
        // Falls back to black when colorControlActivated is not set in attrs.
        val color = typedArray.getColor(0, Color.BLACK)
        typedArray.recycle()
        setSpan(
            ForegroundColorSpan(color),
            0,
            1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    private val blinkAnim = AlphaAnimation(1f, 0f).apply {
        repeatMode = Animation.REVERSE
        repeatCount = Animation.INFINITE
        // Rounding the progress makes alpha jump instead of fade: progress below 0.5 stays visible
        // and 0.5 or more is hidden. Each 500 ms pass therefore shows the cursor for 250 ms and
        // hides it for 250 ms.
        interpolator = Interpolator { input -> input.roundToInt().toFloat() }
        duration = 500
    }

    init {
        // 背景从 TextView 移到容器上
        background = textView.background
        textView.background = null
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setState(ch: Char?, showCursor: Boolean) {
        // A null character clears the text. When showCursor is true, this text is immediately
        // replaced by the cursor, so the character is not shown.
        textView.text = ch?.toString()
        if (showCursor) {
            textView.text = cursor
            // startBlink clears any running animation first, so the blink restarts from full
            // alpha.
            startBlink()
        } else {
            stopBlink()
        }
    }

    /** 按传入的资源与主题重新解析背景和字号。 */
    fun refreshResponsive(resources: Resources, theme: Resources.Theme) {
        val typedValue = TypedValue()
        theme.resolveAttribute(
            R.attr.lilithSdkInputDigitBackground, typedValue, true
        )
        // If the theme does not resolve the attribute to a resource, the current background is
        // kept.
        if (typedValue.resourceId != 0) {
            background = ResourcesCompat.getDrawable(
                resources, typedValue.resourceId, theme
            )
        }
        // getDimension already returns pixels, so the unit is PX to avoid scaling the size a
        // second time.
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.lilith_sdk_profile_mobile_font_size_md)
        )
    }

    private fun startBlink() {
        textView.clearAnimation()
        textView.startAnimation(blinkAnim)
    }

    private fun stopBlink() {
        textView.clearAnimation()
    }
}
