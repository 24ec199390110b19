/*
 * Bridges to a network-diagnosis library that is looked up by name at runtime, so this code runs
 * whether or not that library is present. Three lazily resolved values are shared by every call:
 * the library class, its INSTANCE singleton and its callback interface. safe and safeGet check
 * those values, log a warning and stop when one is missing, and log and swallow any reflection
 * error. Each probe wraps the caller's lambda in a dynamic proxy of the callback interface, so
 * results arrive as two nullable strings.
 */
package com.galnotra.sdk.diagnosis

import com.galnotra.sdk.common.util.LLog
import java.lang.reflect.Proxy

internal object DiagnosisReflect {
    private const val TAG = "DiagnosisReflect"
    private const val PKG = "com.galnotra.sdk.llhdiagnosis"

    /**
     * Because the value is lazy, the lookup runs once; a failed lookup is cached as null and is
     * never retried.
     */
    private val cls by lazy {
        try { Class.forName("$PKG.LLHNetworkDiagnosis") } catch (_: Throwable) { null }
    }
    private val instance by lazy {
        // Reads the static INSTANCE field with a null receiver, which is how a Kotlin object
        // exposes its singleton; the value is null if the class or the field is missing.
        try { cls?.getField("INSTANCE")?.get(null) } catch (_: Throwable) { null }
    }
    private val callbackCls by lazy {
        try { Class.forName("$PKG.LLHNetworkDiagnosisCallback") } catch (_: Throwable) { null }
    }

    /**
     * Runs action only when all three reflective values resolved. A throwable from lookup or
     * invocation is logged and dropped, so the caller's callback is then never called.
     */
    private inline fun safe(action: (cls: Class<*>, instance: Any, callbackCls: Class<*>) -> Unit) {
        val c = cls
        val inst = instance
        val cbCls = callbackCls
        if (c == null || inst == null || cbCls == null) {
            LLog.w(TAG, "LLHNetworkDiagnosis not available")
            return
        }
        try {
            action(c, inst, cbCls)
        } catch (t: Throwable) {
            LLog.e(TAG, "reflection error", t)
        }
    }

    /**
     * Unlike safe, this does not require the callback interface. It returns default both when the
     * library is absent and when reflection throws.
     */
    private inline fun <T> safeGet(default: T, action: (cls: Class<*>, instance: Any) -> T): T {
        val c = cls
        val inst = instance
        if (c == null || inst == null) {
            LLog.w(TAG, "LLHNetworkDiagnosis not available")
            return default
        }
        return try { action(c, inst) } catch (t: Throwable) {
            LLog.e(TAG, "reflection error", t)
            default
        }
    }

    private fun makeCallback(cbCls: Class<*>, cb: (String?, String?) -> Unit): Any {
        val loader = cbCls.classLoader
        // The handler returns null for every interface method. Only onComplete with a non-null
        // argument array reaches cb, and an argument that is not a String arrives as null.
        return Proxy.newProxyInstance(loader, arrayOf(cbCls)) { _, m, args ->
            if (m.name == "onComplete" && args != null) {
                val code = args.getOrNull(0) as? String
                val msg = args.getOrNull(1) as? String
                cb(code, msg)
            }
            null
        }
    }

    fun isValid(): Boolean = safeGet(false) { c, i ->
        (c.getMethod("isValid").invoke(i) as? Boolean) ?: false
    }

    /**
     * A true result means the action was handed to the library or run here, not that it has
     * finished.
     */
    fun runWhenValid(key: String, action: () -> Unit): Boolean = safeGet(false) { c, i ->
        val m = try {
            c.getMethod("runWhenValid", String::class.java, java.lang.Runnable::class.java)
        } catch (_: Throwable) { null }
        if (m != null) {
            // The Kotlin lambda is wrapped in a java.lang.Runnable because the looked-up method is
            // declared with that parameter type.
            m.invoke(i, key, Runnable { action() })
            true
        } else {
            // Not supported: only run when valid
            val ok = (c.getMethod("isValid").invoke(i) as? Boolean) ?: false
            if (ok) {
                // In this fallback the action runs synchronously on the caller's thread.
                action()
                true
            } else {
                LLog.d(TAG, "runWhenValid unsupported and diagnosis not valid, skip")
                false
            }
        }
    }

    fun cancelPending(key: String) {
        safeGet(Unit) { c, i ->
            val m = try {
                c.getMethod("cancelPending", String::class.java)
            } catch (_: Throwable) { null }
            // When the library has no cancelPending method, the call does nothing.
            m?.invoke(i, key)
            Unit
        }
    }

    fun http(url: String?, cb: (String?, String?) -> Unit) = safe { c, i, cbCls ->
        val method = c.getMethod("http", String::class.java, cbCls)
        method.invoke(i, url, makeCallback(cbCls, cb))
    }

    fun tag(tag: String, cb: (String?, String?) -> Unit) = safe { c, i, cbCls ->
        val method = c.getMethod("tag", String::class.java, cbCls)
        method.invoke(i, tag, makeCallback(cbCls, cb))
    }

    fun ping(domain: String?, size: Int, maxTimes: Int, timeout: Int, cb: (String?, String?) -> Unit) = safe { c, i, cbCls ->
        val method = c.getMethod(
            "ping",
            String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, cbCls
        )
        // The int parameters are matched with javaPrimitiveType, so getMethod finds int rather
        // than Integer; the boxed Kotlin Ints are unboxed by reflection on invoke.
        method.invoke(i, domain, size, maxTimes, timeout, makeCallback(cbCls, cb))
    }

    fun tcpPing(domain: String?, port: Int, maxTimes: Int, timeout: Int, payload: String?, cb: (String?, String?) -> Unit) = safe { c, i, cbCls ->
        val reqCls = Class.forName("$PKG.IDiagnosis\$TCPPingRequest")
        val ctor = reqCls.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
        val req = ctor.newInstance(domain, port, maxTimes, timeout, payload)
        val method = c.getMethod("tcpPing", reqCls, cbCls)
        method.invoke(i, req, makeCallback(cbCls, cb))
    }

    fun mtr(domain: String?, cb: (String?, String?) -> Unit) = safe { c, i, cbCls ->
        val method = c.getMethod("mtr", String::class.java, cbCls)
        method.invoke(i, domain, makeCallback(cbCls, cb))
    }

    fun mtr(domain: String?, maxTTL: Int, maxPaths: Int, maxTimes: Int, protocol: Int, timeout: Int, cb: (String?, String?) -> Unit) = safe { c, i, cbCls ->
        val protoCls = Class.forName("$PKG.MtrProtocol")
        // The protocol code maps to an enum constant name: 1 gives ICMP, 2 gives UDP, and any
        // other value, such as 0 or 3, gives ALL. If the enum has no constant of that name,
        // valueOf throws and safe logs the error.
        val name = when (protocol) {
            1 -> "ICMP"
            2 -> "UDP"
            else -> "ALL"
        }
        @Suppress("UNCHECKED_CAST")
        val enumConst = java.lang.Enum.valueOf(protoCls as Class<out Enum<*>>, name)
        val method = c.getMethod(
            "mtr",
            String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, protoCls, Int::class.javaPrimitiveType, cbCls
        )
        method.invoke(i, domain, maxTTL, maxPaths, maxTimes, enumConst, timeout, makeCallback(cbCls, cb))
    }

    fun dns(nameServer: String?, domain: String?, type: String?, timeout: Int, cb: (String?, String?) -> Unit) = safe { c, i, cbCls ->
        val method = c.getMethod("dns", String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, cbCls)
        method.invoke(i, nameServer, domain, type, timeout, makeCallback(cbCls, cb))
    }

    fun setUserInfo(uid: String?, channel: String?) = safe { c, i, _ ->
        val userInfoCls = Class.forName("$PKG.LLHDiagnosisUserInfo")
        val ctor = userInfoCls.getConstructor(String::class.java, String::class.java)
        // Null uid or channel values are passed to the constructor as empty strings.
        val info = ctor.newInstance(uid ?: "", channel ?: "")
        val method = c.getMethod("setUserInfo", userInfoCls)
        method.invoke(i, info)
    }

    fun setPolicyDomain(domain: String?) = safe { c, i, _ ->
        c.getMethod("setPolicyDomain", String::class.java).invoke(i, domain)
    }

    fun setMultiplePortsDetect(enable: Boolean) = safe { c, i, _ ->
        c.getMethod("setMultiplePortsDetect", Boolean::class.javaPrimitiveType).invoke(i, enable)
    }
}
