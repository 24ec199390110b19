package com.galnotra.sdk.llhdiagnosis

import android.content.Context

/**
 * Overloads of one operation differ only in which settings the caller supplies. Every callback
 * parameter is nullable, so a null callback is allowed by the signature. Timeouts are in
 * milliseconds.
 */
interface IDiagnosis {
    /**
     * 初始化
     * @param context
     * @param llhDiagnosisCredential
     * @param llhDiagnosisConfiguration
     */
    @Deprecated("func deprecated, please remove.")
    fun init(
        context: Context?,
        llhDiagnosisCredential: LLHDiagnosisCredential?,
        llhDiagnosisConfiguration: LLHDiagnosisConfiguration?,
    )

    /**
     * 设置执行网络诊断功能的uid和渠道等
     */
    fun setUserInfo(userInfo: LLHDiagnosisUserInfo)

    /**
     * 政策适配地区的域名
     */
    fun setPolicyDomain(domain: String?)

    /**
     * 更新扩展信息
     */
    fun updateExtensions(extension: Map<String, String>)

        /**
     * ping操作
     * @param domain    域名
     */
    fun ping(domain: String, callback: LLHNetworkDiagnosisCallback?)

    /**
     * ping操作，配置包大小
     * @param domain    域名
     * @param size    包大小
     */
    fun ping(domain: String, size: Int, callback: LLHNetworkDiagnosisCallback?)

    /**
     * ping操作，配置ping次数和时间
     * @param domain    域名
     * @param maxTimes      ping次数
     * @param timeout   超时时间, ms
     */
    fun ping(domain: String, maxTimes: Int, timeout: Int, callback: LLHNetworkDiagnosisCallback?)

    /**
     * ping操作，配置包大小，ping次数和时间
     * @param domain    域名
     * @param size    包大小
     * @param maxTimes      ping次数
     * @param timeout   超时时间, ms
     */
    fun ping(
        domain: String,
        size: Int,
        maxTimes: Int,
        timeout: Int,
        callback: LLHNetworkDiagnosisCallback?
    )

    /**
     * tcp ping操作
     * @param domain    域名
     * @param port    端口
     */
    fun tcpPing(domain: String, port: Int, callback: LLHNetworkDiagnosisCallback?)

    /**
     * tcp ping操作，配置ping次数
     * @param domain    域名
     * @param port    端口
     * @param maxTimes  ping次数
     */
    fun tcpPing(domain: String, port: Int, maxTimes: Int, callback: LLHNetworkDiagnosisCallback?)

    /**
     * tcp ping操作，配置ping次数, 时间
     * @param domain    域名
     * @param port    端口
     * @param maxTimes  ping次数
     * @param timeout   超时时间, ms
     */
    fun tcpPing(
        domain: String,
        port: Int,
        maxTimes: Int,
        timeout: Int,
        callback: LLHNetworkDiagnosisCallback?
    )

    /**
     * tcp ping操作
     * @param request    请求内容
     */
    fun tcpPing(
        request: TCPPingRequest,
        callback: LLHNetworkDiagnosisCallback?
    )

    /**
     * mtr操作
     * @param domain    域名
     * @param callback   回调
     */
    fun mtr(domain: String, callback: LLHNetworkDiagnosisCallback?)

    /**
     * mtr操作，配置传输协议
     * @param domain    域名
     * @param protocol  传输协议
     * @param callback   回调
     */
    fun mtr(domain: String, protocol: MtrProtocol, callback: LLHNetworkDiagnosisCallback?)

    /**
     * mtr操作
     * @param domain    域名
     * @param maxTTL    跳数上限
     * @param callback   回调
     */
    fun mtr(domain: String, maxTTL: Int, callback: LLHNetworkDiagnosisCallback?)

    /**
     * mtr操作，配置跳数上限，路径
     * @param domain    域名
     * @param maxTTL    跳数上限
     * @param maxPaths  路径
     * @param callback   回调
     */
    fun mtr(
        domain: String,
        maxTTL: Int,
        maxPaths: Int,
        callback: LLHNetworkDiagnosisCallback?
    )

    /**
     * mtr操作，配置跳数上限，路径，次数
     * @param domain    域名
     * @param maxTTL    跳数上限
     * @param maxPaths  路径
     * @param maxTimes  次数
     * @param callback   回调
     */
    fun mtr(
        domain: String,
        maxTTL: Int,
        maxPaths: Int,
        maxTimes: Int,
        callback: LLHNetworkDiagnosisCallback?
    )

    /**
     * mtr操作，配置跳数上限，路径，次数，时间
     * @param domain    域名
     * @param maxTTL    跳数上限
     * @param maxPaths  路径
     * @param maxTimes  次数
     * @param timeout  超时时间, ms
     * @param callback   回调
     */
    fun mtr(
        domain: String,
        maxTTL: Int,
        maxPaths: Int,
        maxTimes: Int,
        timeout: Int,
        callback: LLHNetworkDiagnosisCallback?
    )

    /**
     * mtr操作，配置跳数上限，路径，次数，协议，时间
     * @param domain    域名
     * @param maxTTL    跳数上限
     * @param maxPaths  路径
     * @param maxTimes  次数
     * @param protocol  协议
     * @param timeout  超时时间, ms
     * @param callback   回调
     */
    fun mtr(
        domain: String,
        maxTTL: Int,
        maxPaths: Int,
        maxTimes: Int,
        protocol: MtrProtocol,
        timeout: Int,
        callback: LLHNetworkDiagnosisCallback?
    )

    /**
     * dns操作
     * @param domain    域名
     * @param callback   回调
     */
    fun dns(domain: String, callback: LLHNetworkDiagnosisCallback?)

    /**
     * dns操作，配置域名服务器
     * @param domain    域名
     * @param callback   回调
     */
    fun dns(nameServer: String?, domain: String, callback: LLHNetworkDiagnosisCallback?)

    /**
     * dns操作，配置域名服务器，类型
     * @param domain    域名
     * @param callback   回调
     */
    fun dns(
        nameServer: String?,
        domain: String,
        type: String,
        callback: LLHNetworkDiagnosisCallback?
    )

    /**
     * dns操作，配置域名服务器, 类型, 超时时间
     * @param domain    域名
     * @param callback   回调
     */
    fun dns(
        nameServer: String?,
        domain: String,
        type: String,
        timeout: Int,
        callback: LLHNetworkDiagnosisCallback?
    )

    /**
     * http 诊断
     * @param url    地址
     * @param callback   回调
     */
    fun http(url: String, callback: LLHNetworkDiagnosisCallback?)

    /**
     * set UTDID info
     */
    fun setUtdid(context: Context?, deviceId: String?)

    /**
     * get UTDID info
     */
    fun getUtdid(context: Context?): String

    /**
     * 多端口探测
     */
    fun setMultiplePortsDetect(enable: Boolean)

    /**
     * 当前诊断结束的tag
     */
    fun tag(tag: String, callback: LLHNetworkDiagnosisCallback?)

    /**
     * TCP ping 请求
     *
     * @property domain  域名，用于探测的域名
     *
     * @property port    端口，用于设置ping的端口号
     *
     * @property maxTimes    次数：ping次数
     *
     * @property timeout   超时时间, ms
     *
     * @property payload   包数据
     */
    data class TCPPingRequest(
        val domain: String? = null,
        val port: Int = 0,
        val maxTimes: Int = 10,
        val timeout: Int = 2000,
        val payload: String? = null
    ) {
        // Builder defaults mirror the data class defaults: no domain, port 0, 10 attempts, 2000
        // ms, no payload. build() passes every field explicitly, so the constructor defaults are
        // never used from here. Keep both sets in step, or a built request and a directly
        // constructed one will differ.
        class Builder {
            /**
             * Stays null unless setDomain is called, and build() does not check it, so a built
             * request can carry no domain.
             */
            private var domain: String? = null
            /**
             * Port 0 is kept when setPort is never called, and build() passes it through
             * unchanged.
             */
            private var port: Int = 0
            private var maxTimes: Int = 10
            /**
             * In milliseconds, so 2000 means two seconds.
             */
            private var timeout: Int = 2000
            private var payload: String? = null

            /**
             * Each setter returns this Builder through apply, so calls chain, e.g.
             * Builder().setDomain(d).setPort(443).setMaxTimes(3).build().
             */
            fun setDomain(domain: String) = apply { this.domain = domain }
            fun setPort(port: Int) = apply { this.port = port }
            fun setMaxTimes(maxTimes: Int) = apply { this.maxTimes = maxTimes }
            fun setTimeout(timeout: Int) = apply { this.timeout = timeout }
            /**
             * Unlike setDomain, this accepts null, so a payload set earlier can be cleared before
             * build().
             */
            fun setPayload(payload: String?) = apply { this.payload = payload }

            /**
             * Each call creates a new request from the current fields. The builder can be reused,
             * and later setter calls leave requests already built unchanged, since their fields
             * are read-only.
             */
            fun build() = TCPPingRequest(
                domain = domain,
                port = port,
                maxTimes = maxTimes,
                timeout = timeout,
                payload = payload
            )
        }
    }
}
