/*
 * Shows a row of single-character cells fed by a hidden EditText that takes all keyboard input.
 * The format decides how many cells exist and which characters the EditText's filters let through.
 * Changing the format, calling refreshResponsive or a configuration change rebuilds the cells in
 * updateChildren. Every text or focus change on the EditText goes through updateDigitViews, which
 * gives each cell its character and marks the cell at the next free position as current. Tapping a
 * cell or attaching the view moves the caret to the end and raises the keyboard, and onMeasure
 * spreads the cells before each layout pass.
 */
package com.galnotra.sdk.base.ui.view

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.AllCaps
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.doOnTextChanged
import com.galnotra.sdk.base.ui.R

/**
 * 数字输入
 *
 * 点击数字后，会出现键盘
 * 目前仅支持指定位数
 */
class DigitsInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val editText: EditText
    private val digitsContainer: LinearLayout
    /**
     * Rebuilt by updateChildren; after init its size equals format.length.
     */
    private var digitViews: List<DigitView>

    /**
     * Set together by refreshResponsive; when present they replace the view's own resources for
     * cell sizing and are passed on to each cell.
     */
    private var overrideResources: Resources? = null
    private var overrideTheme: Resources.Theme? = null

    /**
     * Gap in pixels between cells, used when the measured width is not exact; read from resources
     * in updateChildren.
     */
    private var fallbackGap = 0

    var format: Format = Format(6, Type.Number)
        set(value) {
            // Format is a plain class, so this compares references; the inner check then ignores a
            // new Format with the same length and type, which is neither stored nor applied.
            if (field != value) {
                if (field.length != value.length || field.type != value.type) {
                    field = value
                    updateEditText()
                    updateChildren()
                }
            }
        }

    init {
        editText = EditText(context).apply {
            showSoftInputOnFocus = true
            // Keeps the IME from opening its full-screen extracted editor, which would show the
            // hidden field's text.
            imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI

            alpha = 0f

            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Each edit refreshes every cell, so the cells mirror the filtered text.
                    updateDigitViews()
                }
            })
            setOnFocusChangeListener { _, _ -> updateDigitViews() }
        }

        // 透明的 EditText 放在底部，仅用于接收输入
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM))

        // LinearLayout 用于水平排列 DigitView
        digitsContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        addView(digitsContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        digitViews = listOf() // 先给一个空列表，在 updateChildren 中填充

        // Only android:gravity is read from XML; -1 marks it as absent, which leaves the container
        // centered.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.gravity), 0, 0).run {
            val gravity = getInt(0, -1)
            if (gravity != -1) {
                digitsContainer.gravity = gravity
            }
            recycle()
        }

        updateEditText()
        updateChildren()
    }

    /**
     * Each call adds another listener to the hidden EditText; a null text reaches the block as an
     * empty string.
     */
    fun doOnTextChanged(block: (text: CharSequence) -> Unit) {
        editText.doOnTextChanged { text, _, _, _ -> block(text ?: "") }
    }

    private fun updateEditText() {
        val maxLen = format.length
        val type = format.type
        // Letter and Mixed share the text class with the visible-password variation; only Number
        // gets the numeric class.
        editText.inputType = when {
            type == Type.Number -> InputType.TYPE_CLASS_NUMBER
            else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        }
        // Filters run in order: upper-casing, then the type filter, then the length cap. The type
        // filter drops every rejected character, so pasting "a1-2" under Number keeps "12".
        editText.filters = arrayOf(
            AllCaps(),
            InputFilter { source, _, _, _, _, _ ->
                val builder = StringBuilder()
                // AllCaps has already run, so lowercase letters reach this check as uppercase; the
                // kept characters replace the inserted text.
                for (i in 0 until source.length) {
                    val char = source[i]
                    if (type.filterChar(char)) {
                        builder.append(char)
                    }
                }
                builder
            },
            LengthFilter(maxLen)
        )
    }

    private fun updateChildren() {
        var res = overrideResources
        if (res == null) {
            res = resources
        }

        digitsContainer.removeAllViews()
        // Each cell is square: the medium font size plus small spacing on both sides, e.g. 16 + 2
        // * 8 = 32 px.
        val size = res.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_font_size_md) +
                res.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_space_sm) * 2
        fallbackGap = res.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_space_xs)

        // Old cells were removed above, so the list and the container are rebuilt together with
        // format.length cells.
        digitViews = List(format.length) {
            DigitView(context).apply {
                // Adding first gives the cell its container's layout params, which are then sized
                // and set back.
                digitsContainer.addView(this)
                (layoutParams as MarginLayoutParams).apply {
                    width = size
                    height = size
                    layoutParams = this
                }

                setOnClickListener { focusInput() }
            }
        }

        // Cells get the override only when both resources and theme have been set through
        // refreshResponsive.
        if (overrideResources != null && overrideTheme != null) {
            digitViews.forEach {
                it.refreshResponsive(overrideResources!!, overrideTheme!!)
            }
        }

        // New cells start empty, so they are filled from the current text right away.
        updateDigitViews()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 让 DigitViews 之间的间距平分
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val isExactWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY

        val size = digitViews.size
        // With one cell or none there is no gap to spread, and margins are left as they are.
        if (size > 1) {
            if (isExactWidth || fallbackGap > 0) {
                var gap: Int
                if (isExactWidth) {
                    val digitWidth = digitViews.first().layoutParams.width
                    // Leftover width is split evenly between cells: width 300 with six cells of 40
                    // gives (300 - 240) / 5 = 12 px per gap; a negative result when the cells
                    // overflow becomes 0.
                    gap = (width - digitWidth * size) / (size - 1)
                    if (gap < 0) {
                        gap = 0
                    }
                } else {
                    gap = fallbackGap
                }

                digitViews.forEachIndexed { index, dv ->
                    (dv.layoutParams as MarginLayoutParams).apply {
                        leftMargin = 0
                        // Only right margins are set, and the last cell gets none, so every gap
                        // sits between two cells.
                        rightMargin = if (index == size - 1) 0 else gap
                    }
                }
            }
        }
        // Margins are changed before the parent measures, so this pass already uses them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun updateDigitViews() {
        val text = editText.text?.toString() ?: ""
        val hasFocus = editText.hasFocus()
        digitViews.forEachIndexed { index, dv ->
            dv.setState(text.getOrNull(index), hasFocus && index == text.length)
        }
    }

    private fun focusInput() {
        val len = editText.text?.length ?: 0
        // The caret goes to the end so that typing appends after the filled cells.
        editText.setSelection(len)
        editText.showSoftInput()
    }

    val inputText: String
        get() {
            return editText.text?.toString() ?: ""
        }

    /**
     * 输入格式，一共几位数
     * @param length 长度
     * @param type 字符类型
     */
    class Format(val length: Int, val type: Type)

    /**
     * 注意：值仅会直接输出大写字母
     */
    enum class Type {
        /**
         * 数字 0-9
         */
        Number {
            override fun filterChar(char: Char): Boolean {
                // Only ASCII digits pass; digits from other scripts are dropped.
                return char in '0'..'9'
            }
        },

        /**
         * 字母 a-zA-Z
         */
        Letter {
            override fun filterChar(char: Char): Boolean {
                // Only ASCII letters pass; letters from other alphabets are dropped.
                return char in 'a'..'z' || char in 'A'..'Z'
            }
        },

        /**
         * 数字 + 字母 0-9a-zA-Z
         */
        Mixed {
            override fun filterChar(char: Char): Boolean {
                // Accepts any character that either Number or Letter accepts.
                return Number.filterChar(char) || Letter.filterChar(char)
            }
        };

        /**
         * @return true 有效字符
         */
        abstract fun filterChar(char: Char): Boolean
    }

    fun refreshResponsive(resources: Resources, theme: Resources.Theme) {
        overrideResources = resources
        overrideTheme = theme
        updateChildren()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Deferred to a later main-thread message rather than run inside the attach callback.
        post {
            focusInput()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Resource-based sizes may differ after a configuration change, so the cells are rebuilt
        // and refilled from the current text.
        updateChildren()
    }

    private fun getDp(dp: Int): Int {
        // Rounds to the nearest pixel: density 2.75 and 4 dp give 11 + 0.5, which truncates to 11.
        return (resources.displayMetrics.density * dp + 0.5f).toInt()
    }
}
