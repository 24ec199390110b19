/*
 * Builds the panel shown when a web page fails to load, either as a plain view returned to the
 * caller or inside a non-cancelable alert dialog. Both paths inflate their own layout and pass it
 * through initView. That method applies optional styling from webParams and wires the retry and
 * close controls to the given callbacks. The alert field is set only by showErrorPanel, so the
 * click handlers dismiss a dialog only after one has been created.
 */
package com.galnotra.sdk.base.web

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.R

class ErrorPanelView(val context: Context, private val webParams: WebViewParams?) {

    private var alert: Alert? = null

    fun getView(refresh: () -> Unit, close: () -> Unit): View {
        val view = View.inflate(context, R.layout.lilith_sdk_web_browser_error, null)
        initView(view, refresh, close)
        return view
    }

    fun showErrorPanel(refresh: () -> Unit, close: () -> Unit) {
        val builder = Alert.Builder(context)
            .setCancelable(false)
            .setTitle("")
            .setBackButton(false)
            .setCloseButton(false)
        val view = View.inflate(context, R.layout.lilith_sdk_web_browser_error_dialog, null)
        alert = builder.setView(view).create()
        // A dim amount of zero leaves the screen behind the dialog undarkened.
        alert?.window?.setDimAmount(0f)
        initView(view, refresh, close)
        alert?.show()
    }

    private fun initView(view: View, refresh: () -> Unit, close: () -> Unit) {
        val errorLayout = view.findViewById<LinearLayout>(R.id.errorLayout)
        val errTry = view.findViewById<Button>(R.id.err_try)
        val errClose = view.findViewById<TextView>(R.id.err_close)
        val titleIcon = view.findViewById<ImageView>(R.id.err_icon)
        val errTitle = view.findViewById<TextView>(R.id.err_title)

        errorLayout.visibility = View.VISIBLE
        // Color.parseColor throws on a malformed string. The catch swallows this, so styling steps
        // after the bad value are skipped while the click listeners below are still attached.
        try {
            webParams?.run {
                // The default of -1 means unset, so only a positive resource id replaces the
                // layout's icon.
                if (errorPanelIcon > 0) {
                    titleIcon.setImageResource(errorPanelIcon)
                }
                errClose.visibility = if (showErrPanelCloseBtn) View.VISIBLE else View.GONE
                if (!TextUtils.isEmpty(bgErrPanelText)) {
                    errTitle.setTextColor(Color.parseColor(bgErrPanelText))
                }
                if (!TextUtils.isEmpty(bgErrPanelClose)) {
                    errClose.setTextColor(Color.parseColor(bgErrPanelClose))
                }
                if (!TextUtils.isEmpty(bgErrPanelRetryText)) {
                    errTry.setTextColor(Color.parseColor(bgErrPanelRetryText))
                }
                if (!TextUtils.isEmpty(bgErrPanelRetry)) {
                    // Only the drawable currently selected in the state list is recoloured, and
                    // only if it is a GradientDrawable. Other states keep their layout colours.
                    val bg = errTry.background
                    if (bg is StateListDrawable) {
                        val current = bg.current
                        if (current is GradientDrawable) {
                            current.setColor(Color.parseColor(bgErrPanelRetry))
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }

        // In the getView path alert is normally null, so a tap just runs the callback.
        errTry.setOnClickListener {
            alert?.dismiss()
            refresh()
        }
        errClose.setOnClickListener {
            alert?.dismiss()
            close()
        }

        errClose.isFocusable = true
    }
}
