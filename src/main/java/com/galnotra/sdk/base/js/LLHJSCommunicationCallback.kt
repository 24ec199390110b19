/*
 * Single-method fun interface, so Kotlin and Java lambdas can implement it.
 */
package com.galnotra.sdk.base.js

/**
 * 网页发给游戏的消息
 */
fun interface LLHJSCommunicationCallback {
    fun onNotify(message: String?)
}
