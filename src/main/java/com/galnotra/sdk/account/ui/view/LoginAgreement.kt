/*
 * Builds the agreement sentence beside a login checkbox, with one tappable link per agreement, and
 * gates actions on that box. The constructor takes the term and privacy URLs from the injected
 * UserAgreementService and joins them into spannable text. It also makes taps on the text click
 * the checkbox. ensureAgreementChecked then runs its callback either at once, or after the user
 * accepts an alert that also ticks the box.
 */
package com.galnotra.sdk.account.ui.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.CheckBox
import android.widget.TextView
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.ConfigParmsInfo
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.text.LinkSpan
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.enableLinkNavigation
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.compliance.useragreement.UserAgreementService

class LoginAgreement(
    val checkBox: CheckBox,
    textView: TextView,
) {

    companion object {
        const val TAG = "LoginAgreement"
    }

    private val userAgreementService: UserAgreementService by inject()

    private val configParams: ConfigParmsInfo
        get() = SDKConfig.configParams

    init {
        val context = checkBox.context
        val userAgreementLinks = getUserAgreementLinks()
        val builder = SpannableStringBuilder()
        // Publication builds get a short lead-in and skip the suffix sentence appended below.
        if (SDKConfig.isPublication) {
            builder.append("同意")
        } else {
            builder.append("我已阅读并同意")
        }
        // Items before the second-to-last are followed by "、", the second-to-last by "及", and the
        // last by nothing. With the two links returned below, i=0 matches size-2=0 and the text
        // reads 《用户协议》及《隐私条款》.
        userAgreementLinks.forEachIndexed { i, (name, url) ->
            builder.append("《$name》", LinkSpan(url), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            if (i < userAgreementLinks.size - 2) {
                builder.append("、")
            } else if (i == userAgreementLinks.size - 2) {
                builder.append("及")
            }
        }
        if (!SDKConfig.isPublication) {
            builder.append("，")
            builder.append(getSuffixText(context))
        }

        textView.text = builder
        textView.enableLinkNavigation()
        // Clicks on the text are forwarded to the checkbox, and the focus ids let directional
        // focus move between the two views.
        textView.doOnClick { checkBox.performClick() }
        textView.nextFocusLeftId = checkBox.id
        checkBox.nextFocusRightId = textView.id
    }

    fun getUserAgreementLinks(): List<Pair<String, String>> {
        val userAgreement = userAgreementService.getUserAgreement()
        // Missing data is only logged, and the links are still built, with empty URLs in place of
        // null.
        if (userAgreement == null || userAgreement.termUrl.isEmpty() || userAgreement.privacyUrl.isEmpty()) {
            LLog.e(TAG, "user agreement is null or empty: $userAgreement")
        }
        return listOf(
            "用户协议" to (userAgreement?.termUrl ?: ""),
            "隐私条款" to (userAgreement?.privacyUrl ?: "")
        )
    }
    fun getSuffixText(context: Context): String {
        return buildString {
            append(context.getString(if (SDKConfig.configParams.isForbiddenLoginOrRegister) R.string.lilith_sdk_sp_uiless_domestic_login_content_forbidden else R.string.lilith_sdk_sp_uiless_domestic_login_content))
            append('。')
        }
    }

    fun ensureAgreementChecked(then: () -> Unit) {
        // When unchecked, the alert cannot be cancelled, and then is invoked only from its
        // positive button, after the box is set checked.
        if (!checkBox.isChecked) {
            val context = checkBox.context
            Alert.Builder(context).setCancelable(false).setCloseButton(true)
                .setMessage(R.string.lilith_sdk_login_agreement_alert)
                .setPositiveButton(R.string.lilith_sdk_abroad_protocol_ok) { di, i ->
                    checkBox.isChecked = true
                    then()
                }.show()
        } else {
            then()
        }
    }
}
