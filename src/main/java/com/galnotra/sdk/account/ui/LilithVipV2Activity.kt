package com.galnotra.sdk.account.ui

import com.galnotra.sdk.base.vip.LilithVip
import com.galnotra.sdk.base.web.FullScreenWebActivity

/**
 * The VIP page (WebViewParams in "extra_params", from [LilithVip.showVip]). Gift bags may be
 * received on it, so the red point is checked again when it closes.
 */
class LilithVipV2Activity : FullScreenWebActivity() {

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            LilithVip.checkVipRedPoint()
        }
    }
}
