/*
 * Carries the display options for a web page screen: header, title, loading, progress and
 * error-panel styling, plus orientation and user agent. It implements Serializable so it can be
 * written with Java serialization. Only url is a constructor property. Equality and hashing use
 * url alone, so two instances with different styling but the same url compare equal.
 */
package com.galnotra.sdk.base.web

import java.io.Serializable

data class WebViewParams(val url: String) : Serializable {
    var bgWebView: String? = null
    var bgHeader: String? = null
    var isShowHeader = true
    var bgTitle: String? = null
    var title: String? = null
    var returnRes = -1
    var closeRes = -1
    var showCloseBtn = true
    var refreshRes = -1

    // loadingView
    var isShowLoading: Boolean = false
    var loadingContent: String? = null

    // progressBar
    var bgProgress: String? = null
    var isShowProgress = true

    // errorView
    var errorPanelIcon = -1
    /**
     * These error-panel colour strings go to Color.parseColor, for example "#FF0000". A null or
     * empty value keeps the layout's colour.
     */
    var bgErrPanelText: String? = null
    var bgErrPanelRetry: String? = null
    var bgErrPanelRetryText: String? = null
    var bgErrPanelClose: String? = null
    var showErrPanelCloseBtn = true

    var orientation = -1
    /**
     * ua is not included in toString.
     */
    var ua: String = ""

    override fun toString(): String {
        return "WebviewParams{" +
                "bgWebView='" + bgWebView + '\'' +
                ", bgHeader='" + bgHeader + '\'' +
                ", showHeader=" + isShowHeader +
                ", bgTitle='" + bgTitle + '\'' +
                ", title='" + title + '\'' +
                ", returnRes=" + returnRes +
                ", closeRes=" + closeRes +
                ", showCloseBtn='" + showCloseBtn + '\'' +
                ", refreshRes=" + refreshRes +
                ", showLoading=" + isShowLoading +
                ", loadingContent='" + loadingContent + '\'' +
                ", bgProgress='" + bgProgress + '\'' +
                ", showProgress=" + isShowProgress +
                ", errorPanelIcon=" + errorPanelIcon +
                ", bgErrPanelText='" + bgErrPanelText + '\'' +
                ", bgErrPanelRetry='" + bgErrPanelRetry + '\'' +
                ", bgErrPanelRetryText='" + bgErrPanelRetryText + '\'' +
                ", showErrPanelCloseBtn='" + showErrPanelCloseBtn + '\'' +
                ", orientation=" + orientation +
                ", url='" + url + '\'' +
                '}'
    }

    /**
     * Compares only url, matching hashCode, so instances can serve as map keys keyed by url.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebViewParams) return false

        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        return url.hashCode()
    }

}
