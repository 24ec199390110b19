/*
 * Implements the token service by logging the refresh type and forwarding it to
 * SlsTokenApi.getSlsToken; the module loader registers this class under the requester name.
 */
package com.galnotra.sdk.base.sls

import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.sls.RefreshType
import com.galnotra.sdk.sls.SLSCallbackInfo

class SlsTokenServiceImpl : SlsTokenService{

    override fun requestSlsToken(refreshType: RefreshType) {
        LLog.d("SlsTokenServiceImpl", "requestSlsToken: $refreshType")
        SlsTokenApi.getSlsToken(refreshType)
    }

    override fun refreshSlsToken(info: SLSCallbackInfo, success : Boolean, agree : Boolean) {
        // todo 先不实现
    }

}
