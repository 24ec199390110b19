/*
 * Holds the agreement and policy URLs. create is the checked factory: it returns null when either
 * the privacy or the terms URL is null or empty and passes the five optional URLs through
 * unchanged, so an instance from create always has both required links non-empty.
 */
package com.galnotra.sdk.compliance.useragreement

/**
 * 用户协议 或者 隐私政策 等信息
 */
data class UserAgreement(
    val termUrl: String,              //用户使用条律
    val privacyUrl: String,           //平台隐私政策的url
    val userRuleUrl: String?,         //个人信息收集使用规则
    val childSafetyUrl: String?,      //儿童个人信息保护规则
    val personalInfoUrl: String?,     //用户个人信息收集与使用的说明
    val thirdShareInfoUrl: String?,   //第三方信息共享清单
    val privacyOutlineUrl: String?    //隐私条款概述
    ){
    companion object{
        fun create(
            privacyUrl: String?,
            termUrl: String?,
            userRuleUrl: String?,
            childSafetyUrl: String?,
            personalInfoUrl: String?,
            thirdShareInfoUrl: String?,
            privacyOutlineUrl: String?
        ): UserAgreement? {
            // Checked before termUrl, and both failures give the same null, so callers cannot tell
            // which link was missing.
            if (privacyUrl.isNullOrEmpty()) {
                return null
            }
            if (termUrl.isNullOrEmpty()) {
                return null
            }
            return UserAgreement(
                termUrl = termUrl,
                privacyUrl = privacyUrl,
                userRuleUrl = userRuleUrl,
                childSafetyUrl = childSafetyUrl,
                personalInfoUrl = personalInfoUrl,
                thirdShareInfoUrl = thirdShareInfoUrl,
                privacyOutlineUrl = privacyOutlineUrl
            )
        }
    }
}
