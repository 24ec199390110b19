package com.galnotra.sdk.account.base.pass

/**
 * The server's answer to a PassRequest.
 */
class PassResponse
