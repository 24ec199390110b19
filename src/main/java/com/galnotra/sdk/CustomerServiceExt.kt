@file:JvmName("CustomerServiceExt")

package com.galnotra.sdk

import org.json.JSONObject

/**
 * Opens the support page for an SDK action (for example "account_center" or "set_password");
 * the action and its params reach the page as its ext info.
 */
fun CustomerServiceInterface.startCustomerServiceBySdk(action: String, params: Map<String, Any?> = emptyMap()) {
    val extInfo = JSONObject()
    extInfo.put("action", action)
    params.forEach { (key, value) -> extInfo.put(key, value) }
    showCustomerServicePage(extInfo.toString())
}
