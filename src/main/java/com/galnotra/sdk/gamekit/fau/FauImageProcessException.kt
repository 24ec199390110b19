/*
 * Carries an integer errorCode together with the exception message.
 */
package com.galnotra.sdk.gamekit.fau

class FauImageProcessException(
    val errorCode: Int,
    message: String,
) : Exception(message)
