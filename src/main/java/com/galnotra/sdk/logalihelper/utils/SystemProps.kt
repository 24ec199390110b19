/*
 * Holds fourteen system properties. Each is read through CommandUtils.getProperty the first time
 * it is accessed, then cached by lazy for the rest of the process.
 */
package com.galnotra.sdk.logalihelper.utils

import com.galnotra.sdk.common.util.CommandUtils

/**
 * app_launch 上报使用的系统属性，进程内只读取一次；未设置或读取失败时为 ""
 */
object SystemProps {
    /**
     * The default lazy mode synchronizes the first read, so threads that read at the same time
     * query the property only once.
     */
    val socModel: String by lazy { CommandUtils.getProperty("ro.soc.model") }
    val chipName: String by lazy { CommandUtils.getProperty("ro.hardware.chipname") }
    val cyHardware: String by lazy { CommandUtils.getProperty("ro.cy.hardware") }
    val bootHardwarePlatform: String by lazy { CommandUtils.getProperty("ro.boot.hardware.platform") }
    val vendorModel: String by lazy { CommandUtils.getProperty("ro.product.vendor.model") }
    val mediaTekPlatform: String by lazy { CommandUtils.getProperty("ro.mediatek.platform") }
    val vendorMediaTekPlatform: String by lazy { CommandUtils.getProperty("ro.vendor.mediatek.platform") }
    val productDevice: String by lazy { CommandUtils.getProperty("ro.product.device") }
    val productManu: String by lazy { CommandUtils.getProperty("ro.product.manufacturer") }
    /**
     * This is the device's primary ABI name, for example arm64-v8a.
     */
    val productAbi: String by lazy { CommandUtils.getProperty("ro.product.cpu.abi") }
    val openGLVersion: String by lazy { CommandUtils.getProperty("ro.opengles.version") }
    val boardPlatform: String by lazy { CommandUtils.getProperty("ro.board.platform") }
    val bootHardware: String by lazy { CommandUtils.getProperty("ro.boot.hardware") }
    val productModel: String by lazy { CommandUtils.getProperty("ro.product.model") }
}
