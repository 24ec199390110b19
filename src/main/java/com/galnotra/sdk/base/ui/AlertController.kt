/*
 * Builds and drives an alert layout. It inflates or receives a view group, looks up the title bar,
 * message, custom-view slot and two buttons, and hides every part until a setter shows it. Each
 * title-bar setter changes visibility and then recomputes whether the title panel shows and what
 * top margin the content gets. Button clicks go through the given DialogInterface, so the same
 * controller can back a real dialog or, through the Activity constructor, a screen that closes by
 * finishing the activity.
 */
package com.galnotra.sdk.base.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.enableLinkNavigation
import com.galnotra.sdk.common.util.LLog

class AlertController(val dialog: DialogInterface, val context: Context, val contentView: ViewGroup) {

    /**
     * Inflates with a null parent, so the root's XML layout params are not applied at inflation,
     * and the root must be a ViewGroup or the cast throws.
     */
    constructor(dialog: DialogInterface, context: Context, layoutResId: Int = R.layout.lilith_sdk_alert) : this(
        dialog = dialog,
        context = context,
        contentView = LayoutInflater.from(context).inflate(layoutResId, null) as ViewGroup
    )

    /**
     * Adapts an Activity into a DialogInterface whose cancel and dismiss both finish it, and uses
     * the wide layout variant.
     */
    constructor(activity: Activity) : this(
        object : DialogInterface {
            override fun cancel() {
                activity.finish()
            }

            override fun dismiss() {
                activity.finish()
            }
        },
        activity,
        R.layout.lilith_sdk_alert_wide
    ) {
        // Runs after the primary constructor and the init block, so the activity receives the
        // layout with every part already hidden.
        activity.setContentView(contentView)
    }

    val titlePanel: View = contentView.findViewById<View>(R.id.titlePanel)
    val backButton: ImageButton = contentView.findViewById(R.id.back)
    val closeButton: ImageButton = contentView.findViewById(R.id.close)
    val titleView: TextView = contentView.findViewById(R.id.title)
    val messageView: TextView = contentView.findViewById(R.id.message)

    val contentPanel: ScrollView = contentView.findViewById<ScrollView>(R.id.contentPanel).apply { isFocusable = false }
    val customViewContainer: ViewGroup = contentView.findViewById(R.id.custom)

    val positiveButtonView: TextView = contentView.findViewById(R.id.positiveButton)
    val negativeButtonView: TextView = contentView.findViewById(R.id.negativeButton)


    /**
     * Read when a button is clicked, not when the button is set, so changing it later also affects
     * buttons configured earlier.
     */
    var dismissOnClick = true

    init {
        // Every part starts hidden until it is configured.
        setBackButton(false)
        setCloseButton(false)
        setTitle(null)
        setMessage(null)
        setView(null)
        setPositiveButton(null)
        setNegativeButton(null)
    }

    fun configureStartButton(icon: Drawable? = null, onClick: () -> Unit) {
        backButton.apply {
            // A null icon hides the button with GONE, whereas setBackButton uses INVISIBLE;
            // updateTitlePanel treats both as hidden because it only checks for VISIBLE.
            visibility = if (icon != null) View.VISIBLE else View.GONE
            setImageDrawable(icon)
            doOnClick { onClick() }
        }
        updateTitlePanel()
    }

    fun configureEndButton(icon: Drawable? = null, onClick: () -> Unit) {
        closeButton.apply {
            visibility = if (icon != null) View.VISIBLE else View.GONE
            setImageDrawable(icon)
            doOnClick { onClick() }
        }
        updateTitlePanel()
    }

    fun setBackButton(visible: Boolean, onCancel: DialogInterface.OnCancelListener? = null) {
        backButton.apply {
            // INVISIBLE keeps the button's space in the row while the title panel is shown, but
            // updateTitlePanel still counts it as not visible.
            visibility = if (visible) View.VISIBLE else View.INVISIBLE
            doOnClick {
                // onCancel returns Unit, which is non-null, so dialog.cancel() runs only when no
                // listener was given; a listener replaces the default cancel rather than adding to
                // it.
                onCancel?.onCancel(dialog) ?: dialog.cancel()
            }
        }
        updateTitlePanel()
    }

    fun setCloseButton(visible: Boolean, onCancel: DialogInterface.OnCancelListener? = null) {
        closeButton.apply {
            visibility = if (visible) View.VISIBLE else View.INVISIBLE
            doOnClick {
                onCancel?.onCancel(dialog) ?: dialog.cancel()
            }
        }
        updateTitlePanel()
    }

    fun setGravity(gravity: Int) {
        messageView.gravity = gravity
    }

    fun setTitle(@StringRes titleRes: Int) = setTitle(context.getStringOrNull(titleRes))

    fun setTitle(title: CharSequence?) {
        titleView.apply {
            // A null or empty title hides the view; setMessage uses the same rule.
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = title
        }
        updateTitlePanel()
    }


    /**
     * Shows the panel when at least one of back, close or title is VISIBLE. For example, a title
     * with both buttons INVISIBLE keeps the panel, while no title and hidden buttons collapse it.
     */
    private fun updateTitlePanel() {
        titlePanel.visibility =
            if (backButton.visibility == View.VISIBLE || closeButton.visibility == View.VISIBLE || titleView.visibility == View.VISIBLE) View.VISIBLE
            else View.GONE
        applyContentTopSpacing()
    }

    /**
     * Uses a zero top margin while the title panel shows and the space_lg dimension when it is
     * gone. The resources parameter lets refreshResponsive supply the resolver's values instead of
     * the view's own.
     */
    private fun applyContentTopSpacing(resources: Resources = contentView.resources) {
        val content = contentView.findViewById<View>(R.id.contentPanel) ?: return
        val top = if (titlePanel.visibility == View.VISIBLE) {
            0
        } else {
            resources.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_space_lg)
        }
        // Assumes the content panel's parent gives it margin layout params; reassigning
        // layoutParams makes the view apply the changed margin.
        val lp = content.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = top
        content.layoutParams = lp
    }


    fun setMessage(@StringRes messageRes: Int) = setMessage(context.getStringOrNull(messageRes))

    fun setMessage(message: CharSequence?) {
        messageView.apply {
            visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = message
            (message as? Spanned)?.getSpans(0, message.length, ClickableSpan::class.java)
                ?.takeIf { it.isNotEmpty() }?.run {
                    enableLinkNavigation()
                }
                ?: run {
                    movementMethod = null
                }
        }
    }

    fun setView(view: View? = null) {
        customViewContainer.visibility = if (view != null) View.VISIBLE else View.GONE
        // Clearing first keeps at most one custom view in the container, and passing null removes
        // the previous one.
        customViewContainer.removeAllViews()
        view?.let { customViewContainer.addView(it) }
    }

    fun setPositiveButton(@StringRes positiveButtonRes: Int, onClick: DialogInterface.OnClickListener? = null) {
        setPositiveButton(context.getStringOrNull(positiveButtonRes), onClick)
    }

    fun setPositiveButton(text: CharSequence?, onClick: DialogInterface.OnClickListener? = null) {
        positiveButtonView.apply {
            // Only null hides the button, unlike the title and message, which also hide on empty
            // text.
            visibility = if (text != null) View.VISIBLE else View.GONE
            this.text = text
            doOnClick {
                // The dialog is dismissed before the listener runs, and the listener still
                // receives the dialog and BUTTON_POSITIVE.
                if (dismissOnClick) {
                    dialog.dismiss()
                }
                onClick?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            }
        }

    }

    fun setNegativeButton(@StringRes negativeButtonRes: Int, onClick: DialogInterface.OnClickListener? = null) {
        setNegativeButton(context.getStringOrNull(negativeButtonRes), onClick)
    }

    fun setNegativeButton(text: CharSequence?, onClick: DialogInterface.OnClickListener? = null) {
        negativeButtonView.apply {
            visibility = if (text != null) View.VISIBLE else View.GONE
            this.text = text
            doOnClick {
                if (dismissOnClick) {
                    // Same order as the positive button, but the listener receives
                    // BUTTON_NEGATIVE.
                    dialog.dismiss()
                }
                onClick?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
            }
        }
    }

    /**
     * Re-reads icon sizes, text sizes, margins and paddings for each part from the resolver's
     * resources, so these values follow the resolver's configuration rather than the context the
     * views were inflated with.
     */
    fun refreshResponsive(resolver: ResponsiveResolver) {
        val swDensity = resolver.resources.configuration.smallestScreenWidthDp
        LLog.i("LilithResponsive", "AlertController.refreshResponsive resolverSw=$swDensity ctx=${context::class.java.simpleName}")

        // Modal panel outer chrome (padding + background).
        val modalPanel = contentView.findViewById<View>(R.id.modalPanel)
        // The modal panel is optional in the layout, and its chrome is refreshed only when it
        // exists.
        if (modalPanel != null) {
            refreshModalPanelChrome(modalPanel, R.drawable.lilith_sdk_modal_bg, resolver)
        }

        refreshPaddingVertical(titlePanel, R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        // Re-apply content top margin with the resolver's resources.
        applyContentTopSpacing(resolver.resources)

        refreshSize(backButton, R.dimen.lilith_sdk_profile_mobile_icon_size_md, resolver)
        refreshSize(closeButton, R.dimen.lilith_sdk_profile_mobile_icon_size_md, resolver)

        refreshTextSize(titleView, R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
        refreshTextSize(messageView, R.dimen.lilith_sdk_profile_mobile_font_size_base, resolver)

        refreshMarginTop(customViewContainer, R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)

        refreshMarginTop(positiveButtonView, R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshPaddingVertical(positiveButtonView, R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        refreshTextSize(positiveButtonView, R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)

        refreshMarginTop(negativeButtonView, R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        refreshPaddingVertical(negativeButtonView, R.dimen.lilith_sdk_profile_mobile_space_2xs, resolver)
        refreshTextSize(negativeButtonView, R.dimen.lilith_sdk_profile_mobile_font_size_base, resolver)
    }
}
