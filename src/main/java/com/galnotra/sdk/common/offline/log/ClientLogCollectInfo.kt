/*
 * Maps the server's upload credential for collected client logs through Gson. It also provides the
 * checks that ClientLogCollectInterceptor runs before uploading.
 */
package com.galnotra.sdk.common.offline.log

import com.google.gson.annotations.SerializedName

data class ClientLogCollectInfo(
    @SerializedName("upload_host") val uploadHost: String?,
    @SerializedName("upload_policy") val uploadPolicy: String?,
    @SerializedName("upload_signature") val uploadSignature: String?,
    @SerializedName("oss_access_key_id") val ossAccessKeyId: String?,
    @SerializedName("upload_key_prefix") val uploadKeyPrefix: String?,
    @SerializedName("expire_time") val expireTime: Long?,
    @SerializedName("create_time") val createTime: String?,
) {
    /** 上传凭证关键字段是否齐全 */
    fun hasRequiredUploadFields(): Boolean {
        // uploadKeyPrefix is not required, because the interceptor treats a null prefix as empty;
        // expireTime is checked separately by isExpired.
        return !uploadHost.isNullOrEmpty() &&
            !uploadPolicy.isNullOrEmpty() &&
            !uploadSignature.isNullOrEmpty() &&
            !ossAccessKeyId.isNullOrEmpty() &&
            !createTime.isNullOrEmpty()
    }

    /** 凭证是否过期（expire_time 缺失也视为过期） */
    fun isExpired(nowSeconds: Long): Boolean {
        // Compares in seconds, and an expiry equal to now counts as expired: expireTime 100 at
        // nowSeconds 100 returns true.
        return expireTime == null || expireTime <= nowSeconds
    }
}
