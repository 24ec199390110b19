package com.galnotra.sdk.common.util

/**
 * 执行 shell 命令并读取输出（读取系统属性等）
 */
object CommandUtils {

    /**
     * The command's trimmed output, or "" when it can't run.
     */
    @JvmStatic
    fun execute(command: String): String = runCatching {
        val process = Runtime.getRuntime().exec(command)
        process.inputStream.bufferedReader().use { it.readText() }.trim().also { process.waitFor() }
    }.getOrDefault("")

    /**
     * A system property through getprop; "" when it is unset or can't be read.
     */
    @JvmStatic
    fun getProperty(name: String): String = execute("getprop $name")
}
