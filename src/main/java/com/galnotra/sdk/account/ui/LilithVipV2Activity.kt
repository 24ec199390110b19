package com.galnotra.sdk.account.ui

import com.galnotra.sdk.base.web.FullScreenWebActivity

/** The VIP page: a full-screen web page opened with the "extra_params" WebViewParams. */
class LilithVipV2Activity : FullScreenWebActivity()
