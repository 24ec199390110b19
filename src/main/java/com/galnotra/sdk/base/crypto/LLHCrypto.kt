package com.galnotra.sdk.base.crypto

import com.galnotra.sdk.base.config.SDKConfig
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Request signing of the SDK (login, SLS token, agreement and client-log requests): HMAC-SHA256 of
 * the sign input, keyed with the app id of the config, as lower-case hex. The SDK server computes
 * the same over the fields it receives and refuses a request whose sdk_signature differs.
 */
object LLHCrypto {

    private const val CODE_SUCCESS = 0
    private const val CODE_EMPTY_INPUT = 1
    private const val CODE_NO_APP_ID = 2
    private const val CODE_SIGN_ERROR = 3

    private const val ALGORITHM = "HmacSHA256"

    @JvmStatic
    fun generateCryptoSignature(signInput: String?): LLHCryptoResult? {
        if (signInput.isNullOrEmpty()) {
            return LLHCryptoResult(CODE_EMPTY_INPUT, "empty sign input", "")
        }
        val appId = SDKConfig.getConfigParams().appId
        if (appId.isNullOrEmpty()) {
            return LLHCryptoResult(CODE_NO_APP_ID, "no app id", "")
        }
        return try {
            LLHCryptoResult(CODE_SUCCESS, "", sign(appId, signInput))
        } catch (e: Exception) {
            LLHCryptoResult(CODE_SIGN_ERROR, e.toString(), "")
        }
    }

    private fun sign(key: String, input: String): String {
        val mac = Mac.getInstance(ALGORITHM)
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), ALGORITHM))
        return mac.doFinal(input.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }
}
