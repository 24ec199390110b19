package com.galnotra.sdk.webkit.bridge

import androidx.activity.ComponentActivity

/**
 * What a [JSBridgeFunc] runs in: the activity that shows the calling page.
 */
class JSBridgeContext(val activity: ComponentActivity)
