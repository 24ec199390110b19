package com.galnotra.sdk.base.ui.text

import android.text.style.ClickableSpan
import android.view.View
import com.galnotra.sdk.base.util.getActivity
import com.galnotra.sdk.base.web.BrowserStarter

/**
 * A tappable part of a text: runs onClick, or opens url in the SDK's in-app browser.
 */
class LinkSpan(private val onClick: (View) -> Unit) : ClickableSpan() {

    constructor(url: String?) : this({ widget ->
        BrowserStarter.startBrowserActivity(widget.context.getActivity(), url, "", -1)
    })

    override fun onClick(widget: View) {
        onClick.invoke(widget)
    }
}
