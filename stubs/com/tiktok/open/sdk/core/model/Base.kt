// Stands in for the TikTok open SDK core (com.tiktok.open.sdk:tiktok-open-sdk-core, not served): only the
// response base class that com.tiktok.open.sdk.share.ShareResponse extends, with the members it overrides.
package com.tiktok.open.sdk.core.model

import android.os.Bundle

abstract class Base {
    /** A result that the TikTok app hands back to the calling app. */
    abstract class Response {
        abstract val errorCode: Int
        abstract val errorMsg: String?
        abstract val extras: Bundle?
        abstract val type: Int
    }
}
