/*
 * Extends an EditText so that, while it is focused, text containing '@' shows a PopupWindow of
 * full addresses built from the configured suffix list. Every text change goes through
 * buildSuggestions. A non-empty result either creates the popup or resubmits the list to the open
 * one, and an empty result dismisses it. The popup, its adapter and the upward flag are shared
 * state that the dismiss listener clears, so every close path (focus loss, detach, orientation
 * flip, picking an item) goes through dismissPopup. Picking an item sets applyingSuggestion around
 * setText, so the write-back does not reopen the list.
 */
package com.galnotra.sdk.base.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.common.util.LLog

import kotlin.math.min

/**
 * 带邮箱后缀候选框的输入框.
 *
 * - 输入内容含 `@` 且输入框获得焦点时，按配置的后缀列表给出补全候选；
 * - 失去焦点或横竖屏切换时关闭候选框；
 * - 默认展示在锚点下方，横屏且上方空间足够时翻转到锚点上方。
 */
class EmailPopupTextView : AppCompatEditText {

    /** 候选框的锚点；未设置时沿用父容器。 */
    var popupAnchor: View? = null
        get() = field ?: parent as? View
    /**
     * Non-null only between creation in showPopup and the dismiss listener; isPopupShowing reads
     * it to choose between building a new popup and refreshing the open one.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Kept so later text changes can submit a new list to the open popup instead of rebuilding it.
     */
    private var adapter: SimpleRecyclerListAdapter<String>? = null
    /** 标记当前展示的候选框是否被翻转到输入框上方。 */
    private var popupUpward = false
    /** 标记是否正在将候选写回输入框，避免写回触发新的候选刷新。 */
    private var applyingSuggestion = false

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    ) {
        // 不使用全屏的输入法编辑界面。
        imeOptions = imeOptions or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // 由候选写回触发的修改不重新拉起候选。
                if (applyingSuggestion) return
                // A null Editable becomes an empty string, which gives no suggestions and so
                // closes the popup.
                val suggestions = buildSuggestions(s?.toString().orEmpty())
                if (suggestions.isEmpty()) {
                    dismissPopup()
                } else {
                    showPopup(suggestions)
                }
            }
        })
    }

    /**
     * Both shorter constructors delegate with the platform edit text style, so the IME flag and
     * the watcher in the main constructor are always installed.
     */
    constructor(context: Context) : this(context, null, android.R.attr.editTextStyle)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.editTextStyle)

    /** 当前窗口是否为横屏（宽大于高）。 */
    internal val isLandscape: Boolean
        get() {
            val size = windowSize()
            return size.x > size.y
        }

    /** 候选框是否正在显示。 */
    internal val isPopupShowing: Boolean
        get() = popupWindow?.isShowing == true

    /**
     * 当前窗口尺寸。优先取根视图的尺寸；取不到时退回 WindowManager 给出的尺寸。
     */
    private fun windowSize(): Point {
        // Before the first layout the root reports zero size, so the WindowManager fallback is
        // used; on API 30 and above window metrics replace the deprecated display size.
        val activityRoot = rootView
        if (activityRoot != null && activityRoot.width > 0 && activityRoot.height > 0) {
            return Point(activityRoot.width, activityRoot.height)
        }
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = manager.currentWindowMetrics.bounds
            return Point(bounds.width(), bounds.height())
        }
        val size = Point()
        @Suppress("DEPRECATION")
        manager.defaultDisplay.getRealSize(size)
        return size
    }

    /** 候选框与输入框之间的间距。 */
    private val popupGap: Int
        get() = resources.getDimensionPixelSize(R.dimen.lilith_sdk_email_suffix_picker_gap)

    /**
     * 根据已输入内容生成补全邮箱：从配置的后缀列表中筛选以 `@` 后已输入部分开头（忽略大小写）的后缀，
     * `@` 前的前缀保持不变，并去掉与输入完全相同的项。
     * 后缀列表为空、未含 `@`、未获得焦点或 `@` 前为空时返回空列表。
     */
    private fun buildSuggestions(input: String): List<String> {
        val suffixes = SDKConfig.configParams.emailSuffixList
        if (suffixes.isNullOrEmpty() || !input.contains('@') || !isFocused) {
            return emptyList()
        }
        val local = input.substringBefore('@')
        if (local.isEmpty()) return emptyList()
        val suffixPrefix = input.substringAfter('@')
        return suffixes.filter { it!!.startsWith(suffixPrefix, ignoreCase = true) }
            .map { suffix -> "$local@$suffix" }
            .filter { it != input }
    }

    /**
     * DiffUtil pairs an old row and a new row with the same suffix as one item, and rebinds it
     * only when the full address differs.
     */
    private object SuggestionDiffCallback : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
            // 以邮箱后缀作为唯一身份
            return oldItem.substringAfter('@') == newItem.substringAfter('@')
        }

        override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
            return oldItem == newItem
        }
    }


    /** 展示候选：首次构建候选框并计算宽高，之后仅刷新数据。 */
    private fun showPopup(suggestions: List<String>) {
        // While the popup is open only the data changes; the row height, maximum height and
        // direction chosen at creation stay as they were.
        if (isPopupShowing) {
            adapter?.submitList(suggestions)
            return
        }

        // The popupAnchor getter already falls back to the parent, so this view is used only when
        // the parent is not a View.
        val anchor = popupAnchor ?: this
        val contentView: View = LayoutInflater.from(context)
            .inflate(R.layout.lilith_sdk_email_suffix_picker_dropdown, null)
        val list = contentView.findViewById<RecyclerView>(R.id.rv_selected_email_suffix)
        // 以单行 item 的测量高度换算列表最大高度。
        val itemHeight = measureRowHeight(anchor.width)
        val verticalPadding = list.paddingTop + list.paddingBottom
        // Example: a 40 px row with 16 px padding in portrait gives 40 × 3.5 = 140, plus 16 = 156
        // px.
        val listMaxHeight = listMaxHeight(itemHeight, verticalPadding)
        // 仅横屏时考虑向上弹出
        val upwardHeight = if (isLandscape) upwardMaxHeight(
            anchor, listMaxHeight, itemHeight, verticalPadding,
        ) else 0
        // Zero covers both portrait and a landscape layout with too little room above; in either
        // case the popup drops down below the anchor.
        popupUpward = upwardHeight > 0

        (list.layoutParams as? ConstraintLayout.LayoutParams)?.matchConstraintMaxHeight =
            if (popupUpward) upwardHeight else listMaxHeight
        // The binder sets the click action and the text on every bind, so a reused row always
        // applies its current item.
        val suggestionAdapter = SimpleRecyclerListAdapter<String>(
            R.layout.lilith_sdk_email_suffix_picker_item,
            suggestions,
            { holder, item ->
                holder.itemView.doOnClick {
                    applySuggestion(item)
                }
                holder.itemView.findViewById<TextView>(R.id.suffix).text = item
            },
            diffCallback = SuggestionDiffCallback,
        )
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = suggestionAdapter
        // 不使用条目动画
        list.itemAnimator = null
        adapter = suggestionAdapter

        // The window is not focusable, so the EditText keeps focus and typing, and
        // INPUT_METHOD_NEEDED lets the popup coexist with the soft keyboard.
        val popup = PopupWindow(
            contentView,
            // 宽度与锚点一致
            anchor.width,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false, // 不获取焦点
        ).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = false
            inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        }
        popupWindow = popup

        // 横竖屏切换时关闭候选；向上展示时在每次绘制前重新定位。
        val relayout = if (upwardHeight > 0) showUpward(
            popup, contentView, anchor, upwardHeight,
        ) else null
        // The orientation at creation is captured so the global layout listener can compare
        // against it and dismiss once it flips.
        val landscape = isLandscape
        val relayoutIfOrientationChanged = ViewTreeObserver.OnGlobalLayoutListener {
            if (this@EmailPopupTextView.isLandscape != landscape) {
                dismissPopup()
            }
        }
        val relayoutIfHeightChanged = ViewTreeObserver.OnPreDrawListener {
            // 绘制前按锚点当前位置重新定位
            relayout?.invoke()
            // Returning true lets the frame draw normally.
            true
        }
        anchor.viewTreeObserver.apply {
            addOnGlobalLayoutListener(relayoutIfOrientationChanged)
            if (relayout != null) addOnPreDrawListener(relayoutIfHeightChanged)
        }
        // Listeners are removed only while the observer is still alive. Clearing popupWindow and
        // adapter makes the next text change build a fresh popup.
        popup.setOnDismissListener {
            anchor.viewTreeObserver.takeIf { it.isAlive }?.apply {
                removeOnGlobalLayoutListener(relayoutIfOrientationChanged)
                removeOnPreDrawListener(relayoutIfHeightChanged)
            }
            popupWindow = null
            adapter = null
        }

        // Upward popups are already shown inside showUpward, so only the downward case is shown
        // here, offset below the anchor by the gap.
        if (!popupUpward) {
            popup.showAsDropDown(anchor, 0, popupGap)
        }
    }

    /**
     * 翻转到输入框上方展示：宽度随锚点，高度由内容决定（不超过 [maxHeight]）。
     * 先离屏测定内容高度，再按“框底距输入框一个间距”的预期上移定位；
     * 内容高度发生变化（如候选由多项变为单项）时重新定位，保持间距恒定。
     * 返回可供重布局复用的回调。
     */
    private fun showUpward(
        popup: PopupWindow,
        contentView: View,
        anchor: View,
        maxHeight: Int,
    ): () -> Unit {
        val gap = popupGap
        val location = IntArray(2)
        var positionedHeight = -1

        fun placeAbove(height: Int) {
            anchor.getLocationInWindow(location)
            val x = location[0]
            // Example: with the anchor top at window y 300, a gap of 8 and a height of 76, y is
            // 216, so the popup bottom sits exactly one gap above the anchor.
            val y = location[1] - gap - height
            // The first call shows the window; later calls move and resize it in place.
            if (popup.isShowing) {
                popup.update(x, y, anchor.width, height)
            } else {
                popup.height = height
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y)
            }
            // Remembered so the layout listener can skip same-height layouts and the returned
            // callback can reuse the height without remeasuring.
            positionedHeight = height
        }

        // 关闭系统裁剪，位置由此处自行计算。
        popup.isClippingEnabled = false
        // 内容布局变化后，高度不同则按新高度重新定位。
        contentView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val newHeight = contentView.desiredHeight(anchor, maxHeight)
            // Only a real height change repositions the popup, which keeps the update it triggers
            // from repeating on every layout pass.
            if (newHeight != positionedHeight && popup.isShowing) {
                placeAbove(newHeight)
            }
        }
        placeAbove(contentView.desiredHeight(anchor, maxHeight))

        return {
            // This is invoked from the pre-draw listener, so the popup follows anchor movement
            // every frame at the last measured height.
            if (popup.isShowing) placeAbove(positionedHeight)
        }
    }

    /** 离屏按锚点宽度、给定高度上限测量本视图的目标高度。 */
    private fun View.desiredHeight(anchor: View, maxHeight: Int): Int {
        // AT_MOST caps the content at maxHeight, so a short list yields a shorter popup.
        measure(
            View.MeasureSpec.makeMeasureSpec(anchor.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST),
        )
        return measuredHeight
    }

    /** 按横竖屏对应的最大行数计算列表最大高度。 */
    private fun listMaxHeight(itemHeight: Int, verticalPadding: Int): Int {
        // Example: in landscape a 40 px row with 16 px padding gives 60 + 16 = 76 px.
        return listHeightForRows(if (isLandscape) LANDSCAPE_MAX_ROWS else PORTRAIT_MAX_ROWS,itemHeight, verticalPadding)
    }

    /**
     * 向上展示可用的最大高度：锚点上方的可用空间（锚点上沿到可见区域上沿，再扣除候选框间距），
     * 再取[listMax]
     */
    private fun upwardMaxHeight(
        anchor: View,
        listMax: Int,
        itemHeight: Int,
        verticalPadding: Int,
    ): Int {
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        // The anchor's screen y minus the visible display frame's top gives the room above the
        // anchor that is not covered by system decor.
        val visibleFrame = Rect().also { anchor.getWindowVisibleDisplayFrame(it) }
        return upwardListHeight(
            spaceAboveAnchor = location[1] - visibleFrame.top - popupGap,
            listMax = listMax,
            itemHeight = itemHeight,
            verticalPadding = verticalPadding,
        )
    }

    /** 按当前 item 布局测量其视觉高度，作为“一行”的高度供取整换算。 */
    private fun measureRowHeight(widthPx: Int): Int {
        val item =
            LayoutInflater.from(context).inflate(R.layout.lilith_sdk_email_suffix_picker_item, null)
        // 后缀为动态文本，测量时填入代表字符，使一行高度贴近实际渲染结果。
        item.findViewById<TextView>(R.id.suffix).text = "a@b"
        // An UNSPECIFIED height lets the row report its natural height for one line at the given
        // width.
        item.measure(
            View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        return item.measuredHeight
    }

    /** 将选中候选写回输入框并收起键盘。 */
    private fun applySuggestion(item: String) {
        // The popup closes before the text is written, and the flag is set around setText so
        // afterTextChanged returns early instead of rebuilding the list.
        dismissPopup()
        applyingSuggestion = true
        // The finally block resets the flag even if setText or setSelection throws, so later
        // typing still produces suggestions.
        try {
            setText(item)
            // The cursor moves to the end of the completed address.
            setSelection(item.length)
        } finally {
            applyingSuggestion = false
        }
        hideKeyboard()
    }

    /** 收起软键盘。*/
    private fun hideKeyboard() {
        try {
            // Any exception is only logged at warning level, so a failed hide does not interrupt
            // applying the suggestion.
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(windowToken, 0)
        } catch (e: Exception) {
            LLog.w("EmailPopupTextView", "hideKeyboard error: $e")
        }
    }

    private fun dismissPopup() {
        popupWindow?.dismiss()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // 失去焦点时关闭，避免候选残留。
        if (!focused) {
            dismissPopup()
        }
    }

    override fun onDetachedFromWindow() {
        // Dismissing before super runs closes the popup while the view is still attached, and the
        // dismiss listener then removes the observers.
        dismissPopup()
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * With a 40 px row, 3.5 rows is 140 px of list content; any fractional pixels are
         * truncated in listHeightForRows.
         */
        internal const val PORTRAIT_MAX_ROWS = 3.5f
        internal const val LANDSCAPE_MAX_ROWS = 1.5f

        /** 向上展示可用的最大高度：锚点上方可用空间与列表上限取较小值，并扣除列表上下内边距后放不下一行则为 `0`（不展示、不截断）。 */
        internal fun upwardListHeight(
            spaceAboveAnchor: Int,
            listMax: Int,
            itemHeight: Int,
            verticalPadding: Int,
        ): Int {
            // Example: with a 40 px row, 16 px padding and listMax 76, 200 px of room gives 76.
            // With 50 px of room, 50 − 16 = 34 < 40, so the result is 0 and the popup opens
            // downward.
            val maxHeight = min(spaceAboveAnchor, listMax)
            return if (maxHeight - verticalPadding < itemHeight) 0 else maxHeight
        }

        /**
         * 列表的行数对应的高度
         */
        internal fun listHeightForRows(maxRows: Float, itemHeight: Int, verticalPadding: Int): Int =
            (itemHeight * maxRows).toInt() + verticalPadding
    }
}
