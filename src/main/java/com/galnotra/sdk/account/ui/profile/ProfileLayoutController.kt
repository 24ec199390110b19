package com.galnotra.sdk.account.ui.profile

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshPaddingTop
import com.galnotra.sdk.biz.account_ui.R

private fun View.moveInto(newParent: ViewGroup, index: Int = -1) {
    val currentParent = parent
    if (currentParent is ViewGroup && currentParent === newParent) {
        // A negative index means any position, so staying in the same parent is enough and the
        // view is left alone.
        if (index < 0 || newParent.indexOfChild(this) == index) return
    }
    (currentParent as? ViewGroup)?.removeView(this)
    if (index >= 0) newParent.addView(this, index) else newParent.addView(this)
}

/** 幂等：已在目标位置则原样不动 */
private fun ViewGroup.ensureChildAt(child: View, index: Int) {
    if (indexOfChild(child) == index) return      // 已就位 → 不动
    removeView(child)
    addView(child, index)
}

/**
 * Places the profile's sections in one scrolling column (portrait) or in two columns (landscape:
 * the account card and the switch button on the left, the other sections on the right), and keeps
 * the floating back button, section margins and footer gap in step with the layout.
 */
internal class ProfileLayoutController(private val root: View, private val hideSwitchBtn: Boolean) {

    var isTwoColumn = false
        private set

    private var resolver: ResponsiveResolver? = null

    private val scrollView: ViewGroup = root.findViewById(R.id.scrollView)
    private val panelContent: ViewGroup = root.findViewById(R.id.panelContent)
    private val landscapeRoot: View = root.findViewById(R.id.landscapeRoot)
    private val leftPanel: View = root.findViewById(R.id.leftPanel)
    private val leftContentTop: ViewGroup = root.findViewById(R.id.leftContentTop)
    private val leftContentBottom: ViewGroup = root.findViewById(R.id.leftContentBottom)
    private val rightScroll: View = root.findViewById(R.id.rightScroll)
    private val rightContent: ViewGroup = root.findViewById(R.id.rightContent)
    private val titleBar: View = root.findViewById(R.id.titleBar)
    private val floatingBackButton: View = root.findViewById(R.id.floatingBackButton)
    private val bottomBar: View = root.findViewById(R.id.bottomBar)
    private val inlineSwitchAccountButton: View = root.findViewById(R.id.inlineSwitchAccountButton)
    private val securitySection: View = root.findViewById(R.id.securitySection)
    private val footer: View = root.findViewById(R.id.footer)

    /** The sections in their single-column order; the first one goes left in two columns. */
    private val sections: List<View> = listOf(
        R.id.profileCard, R.id.vipRow, R.id.bindingsSection, R.id.securitySection,
        R.id.settingsSection, R.id.footer,
    ).map { root.findViewById(it) }

    init {
        // rows bound later (the bindings) or a resized column change the room left for the docked footer
        val dock = View.OnLayoutChangeListener { v, _, top, _, bottom, _, oldTop, _, oldBottom ->
            if (bottom - top != oldBottom - oldTop) v.post { applyDockedFooterGap() }
        }
        rightContent.addOnLayoutChangeListener(dock)
        rightScroll.addOnLayoutChangeListener(dock)
    }

    fun setResolver(resolver: ResponsiveResolver) {
        this.resolver = resolver
    }

    /** Landscape sizes get two columns. Only a change of mode moves views. */
    fun onSizeChanged(width: Int, height: Int) {
        if (width <= 0 || height <= 0) return
        val twoColumn = width > height
        if (twoColumn) {
            applyLeftPanelWidthLimit(leftPanel, width, applyWideScreenSidePadding(landscapeRoot, width, height))
        }
        if (twoColumn == isTwoColumn) return
        isTwoColumn = twoColumn
        if (twoColumn) {
            sections.first().moveInto(leftContentTop, 0)
            sections.drop(1).forEach { it.moveInto(rightContent) }
        } else {
            sections.forEachIndexed { i, v -> v.moveInto(panelContent, i) }
        }
        scrollView.isVisible = !twoColumn
        landscapeRoot.isVisible = twoColumn
        // The switch button sits in the left column in two columns and in the bottom bar otherwise.
        if (!hideSwitchBtn) {
            if (twoColumn) inlineSwitchAccountButton.moveInto(leftContentBottom, 0)
            inlineSwitchAccountButton.isInvisible = !twoColumn
            bottomBar.isVisible = !twoColumn
        }
        syncSecuritySectionMargin()
        syncFooterPaddingTop()
        applyDockedFooterGap()
        refreshFloating()
    }

    /** The floating back button shows once the title bar has scrolled out of sight. */
    fun refreshFloating() {
        floatingBackButton.isVisible =
            !isTwoColumn && titleBar.height > 0 && scrollView.scrollY >= titleBar.bottom
    }

    fun syncSecuritySectionMargin() {
        val resolver = resolver ?: return
        if (securitySection.isVisible) {
            securitySection.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_md, resolver)
        } else {
            securitySection.updateLayoutParams<MarginLayoutParams> { topMargin = 0 }
        }
    }

    fun syncFooterPaddingTop() {
        val resolver = resolver ?: return
        footer.refreshPaddingTop(
            if (isTwoColumn) R.dimen.lilith_sdk_profile_mobile_space_md else R.dimen.lilith_sdk_profile_mobile_space_xl,
            resolver,
        )
    }

    /** In two columns the footer is pushed down to the bottom of the right column when it has room. */
    fun applyDockedFooterGap() {
        if (!isTwoColumn) {
            val lp = footer.layoutParams as? MarginLayoutParams
            if (lp != null && lp.topMargin != 0) footer.updateLayoutParams<MarginLayoutParams> { topMargin = 0 }
            return
        }
        // a gap set earlier in this pass waits for its layout: the content's height still lacks it
        if (rightContent.isLayoutRequested) return
        val gap = (footer.layoutParams as? MarginLayoutParams)?.topMargin ?: return
        val viewport = rightScroll.height - rightScroll.paddingTop - rightScroll.paddingBottom
        val free = (viewport - (rightContent.height - gap)).coerceAtLeast(0)
        if (free != gap) footer.updateLayoutParams<MarginLayoutParams> { topMargin = free }
    }
}
