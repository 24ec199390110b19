/*
 * Wraps the Aliyun SLS Android SDK and its network diagnosis module behind the IDiagnosis
 * interface as a single object. preInit and initialize each copy an LLHDiagnosisCredential into
 * SLS Credentials, and an LLHDiagnosisConfiguration into the SDK configuration callback. Only
 * initialize sets the valid flag, and only when SLSAndroid.initialize returns without throwing.
 * The diagnosis methods (http, tag, ping, tcpPing, mtr, dns) fill in defaults through chains of
 * overloads and then call NetworkDiagnosis.getInstance(). Each result is forwarded to the caller's
 * callback as the type's value plus a result string, and several calls log exceptions instead of
 * propagating them.
 */
package com.galnotra.sdk.llhdiagnosis

import android.content.Context
import android.util.Log
import com.aliyun.sls.android.core.SLSAndroid
import com.aliyun.sls.android.core.configuration.Credentials
import com.aliyun.sls.android.core.configuration.UserInfo
import com.aliyun.sls.android.core.utdid.Utdid
import com.aliyun.sls.android.network_diagnosis.INetworkDiagnosis
import com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis

/**
 * 网络诊断
 *
 */
object LLHNetworkDiagnosis : IDiagnosis {
    private const val TAG = "LLHNetworkDiagnosis"

    // Set once initialize has set the SDK up; DiagnosisReflect runs diagnoses only after that.
    @Volatile
    private var valid = false

    fun isValid(): Boolean = valid

    /**
     * 预初始化
     */
    internal fun preInit(
        context: Context?,
        llhDiagnosisCredential: LLHDiagnosisCredential?,
        llhDiagnosisConfiguration: LLHDiagnosisConfiguration?
    ) {
        // A null context or credential makes preInit log and return without touching the SDK. A
        // null configuration is allowed: the three enable flags are then assigned null and
        // debuggable becomes false.
        if (context == null || llhDiagnosisCredential == null) {
            Log.e(TAG, "init: params null")
            return
        }

        Log.d(TAG, "preInit start")

        // sdk 使用之前，传入 Credentials 信息
        val credentials = Credentials().apply {
            // Only the network-diagnosis part of Credentials is filled. Extension entries are
            // added with putAll into the map the SDK object already holds, so on a duplicate key
            // the credential's value wins.
            networkDiagnosisCredentials.apply {
                secretKey = llhDiagnosisCredential.secretKey
                extension.putAll(llhDiagnosisCredential.extension)
                endpoint = llhDiagnosisCredential.endPoint
                project = llhDiagnosisCredential.project
                accessKeyId = llhDiagnosisCredential.accessKeyId
                accessKeySecret = llhDiagnosisCredential.accessKeySecret
            }
        }

        // Unlike initialize, this call has no try/catch and never sets valid, so valid stays false
        // after preInit alone.
        SLSAndroid.preInit(context, credentials) { configuration ->
            configuration.enableNetworkDiagnosis = llhDiagnosisConfiguration?.networkDiagnosis
            configuration.enableBlockDetection = llhDiagnosisConfiguration?.blockDetection
            configuration.enableCrashReporter = llhDiagnosisConfiguration?.crashReporter
            // debuggable falls back to false when the configuration is null. The enable flags
            // above are passed through even when null.
            configuration.debuggable = llhDiagnosisConfiguration?.debuggable ?: false
            // userInfo is copied only when present, and each ext entry becomes one addExt call;
            // for example, ext {"a":"1","b":"2"} results in two calls.
            llhDiagnosisConfiguration?.userInfo?.also {
                val info = UserInfo()
                info.uid = it.uid
                info.channel = it.channel
                it.ext.forEach {
                    info.addExt(it.key, it.value)
                }
                configuration.userInfo = info
            }
        }
    }

    /**
     * 初始化
     */
    // func deprecated, please remove.
    @Deprecated("func deprecated, please remove.")
    override fun init(
        context: Context?,
        llhDiagnosisCredential: LLHDiagnosisCredential?,
        llhDiagnosisConfiguration: LLHDiagnosisConfiguration?
    ) {
        // Kept only to satisfy IDiagnosis: it logs a warning and does nothing. The SDK is set up
        // only through preInit and initialize.
        Log.w(TAG, "init: func deprecated")
        return
    }

    /**
     * 初始化
     */
    internal fun initialize(
        context: Context?,
        llhDiagnosisCredential: LLHDiagnosisCredential?,
        llhDiagnosisConfiguration: LLHDiagnosisConfiguration?
    ) {
        // Same null guard as preInit; in that case valid keeps its current value.
        if (context == null || llhDiagnosisCredential == null) {
            Log.e(TAG, "init: params null")
            return
        }

        try {
            Log.d(TAG, "init start")

            // sdk 使用之前，传入 Credentials 信息
            val credentials = Credentials().apply {
                networkDiagnosisCredentials.apply {
                    secretKey = llhDiagnosisCredential.secretKey
                    extension.putAll(llhDiagnosisCredential.extension)
                    endpoint = llhDiagnosisCredential.endPoint
                    project = llhDiagnosisCredential.project
                    accessKeyId = llhDiagnosisCredential.accessKeyId
                    accessKeySecret = llhDiagnosisCredential.accessKeySecret
                }
            }

            // Prints "null" for uid and channel when no configuration or userInfo was given.
            Log.d(
                TAG,
                "init: uid = ${llhDiagnosisConfiguration?.userInfo?.uid}, channel = ${llhDiagnosisConfiguration?.userInfo?.channel}"
            )

            // Same configuration mapping as preInit. If this call throws, the catch below logs it
            // and the valid assignment is skipped.
            SLSAndroid.initialize(context, credentials) { configuration ->
                configuration.enableNetworkDiagnosis = llhDiagnosisConfiguration?.networkDiagnosis
                configuration.enableBlockDetection = llhDiagnosisConfiguration?.blockDetection
                configuration.enableCrashReporter = llhDiagnosisConfiguration?.crashReporter
                configuration.debuggable = llhDiagnosisConfiguration?.debuggable ?: false
                llhDiagnosisConfiguration?.userInfo?.also {
                    val info = UserInfo()
                    info.uid = it.uid
                    info.channel = it.channel
                    it.ext.forEach {
                        info.addExt(it.key, it.value)
                    }
                    configuration.userInfo = info
                }
            }

            // Reached only after SLSAndroid.initialize returns, so a first attempt that fails
            // leaves valid false.
            valid = true
            Log.d(TAG, "init end")
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * 设置用户信息
     */
    override fun setUserInfo(diagnosisUserInfo: LLHDiagnosisUserInfo) {
        // Builds a fresh UserInfo on each call and hands it to SLSAndroid.setUserInfo, whatever
        // valid is. There is no try/catch here, so SDK exceptions reach the caller.
        val userInfo = UserInfo()
        userInfo.uid = diagnosisUserInfo.uid
        userInfo.channel = diagnosisUserInfo.channel
        diagnosisUserInfo.ext.forEach {
            userInfo.addExt(it.key, it.value)
        }
        SLSAndroid.setUserInfo(userInfo)
    }

    /**
     * 网络诊断 http
     */
    override fun http(url: String, callback: LLHNetworkDiagnosisCallback?) {
        Log.d(TAG, "http: start $url, callback = $callback")
        try {
            // The result arrives through the lambda rather than as a return value. With a null
            // callback the result is only logged. Exceptions thrown while starting the request are
            // printed, not rethrown.
            NetworkDiagnosis.getInstance()
                .http(url) { type: INetworkDiagnosis.Type?, ret: String? ->
                    Log.d(TAG, "http: type = $type, ret = $ret")
                    callback?.onComplete(type!!.value, ret)
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 网络诊断 tag
     */
    override fun tag(tag: String, callback: LLHNetworkDiagnosisCallback?) {
        Log.d(TAG, "tag: start $tag")
        runCatching {
            // Uses the response-object form of the SDK callback. response.error is logged but not
            // passed on, so the caller's callback sees only the type value and content.
            NetworkDiagnosis.getInstance().tag(tag) { response ->
                Log.d(TAG, "tag: type = ${response.type}, ret = ${response.content}, error=${response.error}")
                callback?.onComplete(response.type.value, response.content)
            }
        }.exceptionOrNull()?.let {
            Log.e(TAG, "tag: error", it)
        }
    }

    /**
     * 网络诊断 ping
     */
    override fun ping(domain: String, callback: LLHNetworkDiagnosisCallback?) {
        // Defaults chain through the size overload, for example ping("example.com", cb) →
        // ping("example.com", 64, cb) → ping("example.com", 64, 10, 2000, cb).
        ping(domain, 64, callback)
    }

    /**
     * 网络诊断 ping
     */
    override fun ping(domain: String, size: Int, callback: LLHNetworkDiagnosisCallback?) {
        ping(domain, size, 10, 2000, callback)
    }

    /**
     * 网络诊断 ping
     */
    override fun ping(domain: String, maxTimes: Int, timeout: Int, callback: LLHNetworkDiagnosisCallback?) {
        // Fixes size at 64, so every shortened ping overload uses the same size.
        ping(domain, 64, maxTimes, timeout, callback)
    }

    /**
     * 网络诊断 ping
     */
    override fun ping(domain: String, size: Int, maxTimes: Int, timeout: Int, callback: LLHNetworkDiagnosisCallback?) {
        Log.d(TAG, "ping: start $domain")
        try {
            // Exceptions thrown while starting the ping are logged with their stack trace and
            // swallowed.
            NetworkDiagnosis.getInstance()
                .ping(domain, size, maxTimes, timeout) { type: INetworkDiagnosis.Type?, ret: String? ->
                    Log.d(TAG, "ping: type = $type, ret = $ret")
                    callback?.onComplete(type!!.value, ret)
                }
        } catch (e: Exception) {
            Log.e(TAG, "ping: error", e)
        }
    }

    /**
     * 网络诊断 tcpPing
     */
    override fun tcpPing(domain: String, port: Int, callback: LLHNetworkDiagnosisCallback?) {
        // Defaults chain, for example tcpPing("example.com", 443, cb) → maxTimes 10 → timeout 2000
        // → TCPPingRequest("example.com", 443, 10, 2000).
        tcpPing(domain, port, 10, callback)
    }

    /**
     * 网络诊断 tcpPing
     */
    override fun tcpPing(domain: String, port: Int, maxTimes: Int, callback: LLHNetworkDiagnosisCallback?) {
        tcpPing(domain, port, maxTimes, 2000, callback)
    }

    /**
     * 网络诊断 tcpPing
     */
    override fun tcpPing(domain: String, port: Int, maxTimes: Int, timeout: Int, callback: LLHNetworkDiagnosisCallback?) {
        // payload is not passed here, so it keeps whatever default TCPPingRequest gives it.
        tcpPing(IDiagnosis.TCPPingRequest(domain, port, maxTimes, timeout), callback)
    }

    /**
     * 网络诊断 tcpPing
     */
    override fun tcpPing(request: IDiagnosis.TCPPingRequest, callback: LLHNetworkDiagnosisCallback?) {
        Log.d(TAG, "tcpPing: start ${request.domain}")
        runCatching {
            // Copies the wrapper request field by field into the SDK's own TcpPingRequest.
            val tcpPingRequest = INetworkDiagnosis.TcpPingRequest()
            tcpPingRequest.domain = request.domain
            tcpPingRequest.port = request.port
            tcpPingRequest.maxTimes = request.maxTimes
            tcpPingRequest.timeout = request.timeout
            tcpPingRequest.payload = request.payload
            NetworkDiagnosis.getInstance().tcpPing(tcpPingRequest) {
                // This SDK result is reported with the fixed TCPPING type rather than one taken
                // from the response.
                Log.d(TAG, "tcpPing: type = ${INetworkDiagnosis.Type.TCPPING}, ret = ${it.content}")
                callback?.onComplete(INetworkDiagnosis.Type.TCPPING.value, it.content)
            }
        }.exceptionOrNull()?.let {
            Log.e(TAG, "tcpPing: error", it)
        }
    }

    /**
     * 网络诊断 mtr
     */
    override fun mtr(domain: String, callback: LLHNetworkDiagnosisCallback?) {
        // Defaults chain, for example mtr("example.com", cb) ends as mtr("example.com", 30, 1, 10,
        // 2000, cb), which uses the SDK call without a protocol.
        mtr(domain, 30, callback)
    }

    /**
     * 网络诊断 mtr
     */
    override fun mtr(domain: String, maxTTL: Int, callback: LLHNetworkDiagnosisCallback?) {
        mtr(domain, maxTTL, 1, callback)
    }

    /**
     * 网络诊断 mtr
     */
    override fun mtr(domain: String, maxTTL: Int, maxPaths: Int, callback: LLHNetworkDiagnosisCallback?) {
        mtr(domain, maxTTL, maxPaths, 10, callback)
    }

    /**
     * 网络诊断 mtr
     */
    override fun mtr(domain: String, maxTTL: Int, maxPaths: Int, maxTimes: Int, callback: LLHNetworkDiagnosisCallback?) {
        mtr(domain, maxTTL, maxPaths, maxTimes, 2000, callback)
    }

    /**
     * 网络诊断 mtr
     */
    override fun mtr(domain: String, maxTTL: Int, maxPaths: Int, maxTimes: Int, timeout: Int, callback: LLHNetworkDiagnosisCallback?) {
        Log.d(TAG, "mtr: start $domain, callback = $callback")
        try {
            NetworkDiagnosis.getInstance()
                .mtr(domain, maxTTL, maxPaths, maxTimes, timeout) { type: INetworkDiagnosis.Type?, ret: String? ->
                    Log.d(TAG, "mtr: type = $type, ret = $ret")
                    callback?.onComplete(type!!.value, ret)
                }
        } catch (e: Exception) {
            Log.e(TAG, "mtr: error", e)
        }
    }

    /**
     * 网络诊断 mtr
     */
    override fun mtr(domain: String, protocol: MtrProtocol, callback: LLHNetworkDiagnosisCallback?) {
        // Uses the same numeric defaults as the protocol-less chain, but routes to the MtrRequest
        // form so that a protocol can be set.
        mtr(domain, 30, 1, 10, protocol, 2000, callback)
    }

    /**
     * 网络诊断 mtr
     */
    override fun mtr(domain: String, maxTTL: Int, maxPaths: Int, maxTimes: Int, protocol: MtrProtocol, timeout: Int, callback: LLHNetworkDiagnosisCallback?) {
        Log.d(TAG, "mtr: start $domain, callback = $callback")
        val request = INetworkDiagnosis.MtrRequest()
        request.domain = domain
        request.maxTTL = maxTTL
        request.maxPaths = maxPaths
        request.maxTimes = maxTimes
        // Maps MtrProtocol onto the SDK enum. Any other value leaves request.protocol at the
        // MtrRequest default.
        if (protocol == MtrProtocol.ALL) {
            request.protocol = INetworkDiagnosis.MtrRequest.Protocol.ALL
        } else if (protocol == MtrProtocol.ICMP) {
            request.protocol = INetworkDiagnosis.MtrRequest.Protocol.ICMP
        } else if (protocol == MtrProtocol.UDP) {
            request.protocol = INetworkDiagnosis.MtrRequest.Protocol.UDP
        }
        request.timeout = timeout
        // Unlike the other mtr overload, this call is outside any try/catch, so SDK exceptions
        // reach the caller.
        NetworkDiagnosis.getInstance().mtr(request) {
            Log.d(TAG, "mtr: type = ${it.type}, ret = ${it.content}")
            callback?.onComplete(it.type.value, it.content)
        }
    }

    /**
     * 网络诊断 dns
     */
    override fun dns(domain: String, callback: LLHNetworkDiagnosisCallback?) {
        // Defaults chain, for example dns("example.com", cb) ends as dns(null, "example.com", "A",
        // 2000, cb).
        dns(null, domain, callback)
    }

    /**
     * 网络诊断 dns
     */
    override fun dns(nameServer: String?, domain: String, callback: LLHNetworkDiagnosisCallback?) {
        dns(nameServer, domain, "A", callback)
    }

    /**
     * 网络诊断 dns
     */
    override fun dns(nameServer: String?, domain: String, type: String, callback: LLHNetworkDiagnosisCallback?) {
        dns(nameServer, domain, type, 2000, callback)
    }

    /**
     * 网络诊断 dns
     */
    override fun dns(nameServer: String?, domain: String, type: String, timeout: Int, callback: LLHNetworkDiagnosisCallback?) {
        Log.d(TAG, "dns: start $nameServer, $domain")
        try {
            // The lambda's parameter is named type1 because type is already the record-type
            // argument.
            NetworkDiagnosis.getInstance()
                .dns(nameServer, domain, type, timeout) { type1: INetworkDiagnosis.Type?, ret: String? ->
                    Log.d(TAG, "dns: type = $type1, ret = $ret")
                    callback?.onComplete(type1!!.value, ret)
                }
        } catch (e: Exception) {
            Log.e(TAG, "dns: error", e)
        }
    }

    /**
     * 设置开启检测多个端口
     *
     * @param enable bool值，true：开启；false：关闭
     */
    override fun setMultiplePortsDetect(enable: Boolean) {
        // Forwarded directly, with no check of valid and no exception handling.
        NetworkDiagnosis.getInstance().setMultiplePortsDetect(enable)
    }

    /**
     * 设置诊断策略调度
     *
     * @param domain 域名
     */
    override fun setPolicyDomain(domain: String?) {
        // A null domain is ignored, so any policy domain set earlier stays in place.
        domain?.apply { NetworkDiagnosis.getInstance().setPolicyDomain(domain) }
    }

    /**
     * 动态设置额外字段
     */
    override fun updateExtensions(extension: Map<String, String>) {
        try {
            // The map is passed straight to the SDK; exceptions are printed and swallowed.
            NetworkDiagnosis.getInstance().updateExtensions(extension)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 动态设置网络诊断的 utdid
     */
    override fun setUtdid(context: Context?, deviceId: String?) {
        // A null context makes this a no-op.
        context?.let {
            try {
                SLSAndroid.setUtdid(it, deviceId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取网络诊断的 utdid
     */
    override fun getUtdid(context: Context?): String {
        context?.let {
            try {
                // A null utdid becomes "". A null context or an exception also yields "", so
                // callers cannot tell these cases apart.
                return Utdid.getInstance().getUtdid(it) ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ""
    }

}
