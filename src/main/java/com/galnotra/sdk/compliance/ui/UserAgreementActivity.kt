/*
 * Shows a modal agreement dialog built from the agreement that UserAgreementService returns, with
 * one text layout for foreign configuration and another for domestic. onCreate builds the dialog
 * content first, then applies the responsive width, then records the page view in AgreementFunnel.
 * Accepting or declining stores a status through the service; the negative button and the back key
 * both open a confirmation alert first. userDidAction records whether a choice was made, so
 * onDestroy can broadcast an abnormal exit when the page closes without one.
 */
package com.galnotra.sdk.compliance.ui

import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.inject
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.AlertController
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.base.ui.ResponsiveModalController
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.text.CustomLineHeightSpan
import com.galnotra.sdk.base.ui.text.LinkSpan
import com.galnotra.sdk.biz.compliance_ui.R
import com.galnotra.sdk.common.constant.BroadcastConstants
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ProcessUtil
import com.galnotra.sdk.compliance.useragreement.UserAgreementService
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus

internal class UserAgreementActivity : ModalActivity() {
    private lateinit var alertController: AlertController

    /**
     * Set only by agree and disagree, before the page closes, and read in onDestroy to decide
     * whether to broadcast an abnormal exit.
     */
    private var userDidAction = false
    private val userAgreementService : UserAgreementService by inject()

    /**
     * Filled once in setupViews. Entries whose URL is empty are dropped, so the count and
     * positions of the links vary with the agreement data.
     */
    private var agreementLinks: Array<Pair<String, String>>  = arrayOf() // pair(agreementName, link)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()

        // This first access creates the lazy controller, whose refresh callback uses the lateinit
        // alertController, so it must stay after setupViews.
        responsive.applyInitialWidth()

        // A missing "reason" extra is reported as an empty string.
        AgreementFunnel.showAgreementPage(intent.getStringExtra("reason") ?: "")
    }

    /**
     * Created on first use, which reads modalPanel from the current layout and routes responsive
     * refreshes into the alert controller.
     */
    private val responsive: ResponsiveModalController by lazy {
        ResponsiveModalController(
            host = this,
            dialogPanel = findViewById(R.id.modalPanel),
            onRefresh = { resolver: ResponsiveResolver ->
                alertController.refreshResponsive(resolver)
            }
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwarding the new configuration lets the controller resolve the layout again and
        // refresh the alert through onRefresh.
        responsive.onConfigChanged(newConfig)
    }

    private fun setupViews() {
        val userAgreement = userAgreementService.getUserAgreement()
        // A null agreement is only logged; the dialog is still built, with an empty link list.
        if (userAgreement == null) {
            LLog.e("UserAgreementActivity", "user agreement is null")
        }
        // For example, foreign configuration with userRuleUrl null and the other URLs present
        // gives five links, because the null becomes "" and the filter removes it.
        agreementLinks = if (userAgreement != null) {
            if (SDKConfig.isForeign) {
                arrayOf(
                        getString(R.string.lilith_sdk_abroad_protocol_terms) to userAgreement.termUrl,
                        getString(R.string.lilith_sdk_abroad_protocol_policy) to userAgreement.privacyUrl,
                        getString(R.string.lilith_sdk_abroad_protocol_manage_rule) to (userAgreement.userRuleUrl
                                ?: ""),
                        getString(R.string.lilith_sdk_protocol_privacy_outline) to (userAgreement.privacyOutlineUrl
                                ?: ""),
                        getString(R.string.lilith_sdk_protocol_third_share_info) to (userAgreement.thirdShareInfoUrl
                                ?: ""),
                        getString(R.string.lilith_sdk_protocol_childsafety) to (userAgreement.childSafetyUrl
                                ?: "")
                ).filter { it.second.isNotEmpty() }.toTypedArray()
            } else {
                // The domestic list has no privacy outline entry and uses a fixed literal title
                // for the privacy entry.
                arrayOf(
                        getString(R.string.lilith_sdk_abroad_protocol_terms) to userAgreement.termUrl,
                        "隐私条款及隐私条款概要" to userAgreement.privacyUrl,
                        getString(R.string.lilith_sdk_abroad_protocol_manage_rule) to (userAgreement.userRuleUrl
                                ?: ""),
                        getString(R.string.lilith_sdk_protocol_third_share_info) to (userAgreement.thirdShareInfoUrl
                                ?: ""),
                        getString(R.string.lilith_sdk_protocol_childsafety) to (userAgreement.childSafetyUrl
                                ?: "")
                ).filter { it.second.isNotEmpty() }.toTypedArray()
            }
        } else {
            arrayOf()
        }

        alertController = AlertController(this).apply {
            // Disabling dismissOnClick keeps the dialog open after a button press. agree finishes
            // the activity itself, and the negative button opens a second alert over this one.
            dismissOnClick = false
            setPositiveButton(R.string.lilith_sdk_accept_and_continue) { _, _ ->
                agree()
            }
            setNegativeButton(R.string.lilith_sdk_disagree) { _, _ ->
                alertDisagree()
            }
        }

        val lineHeight = resources.getDimensionPixelSize(R.dimen.lilith_sdk_profile_mobile_space_2xs)
        val content: SpannableStringBuilder = SpannableStringBuilder()
        if (SDKConfig.isForeign) {
            content.append(getString(R.string.lilith_sdk_abroad_protocol_tips)).append("\n")
            // One spacer newline with a custom line height goes before the first link and one
            // after the last. With two links the text is tips, newline, spacer, link1, newline,
            // link2, newline, spacer. With no links, no spacer is added.
            agreementLinks.forEachIndexed { index, (title, url) ->
                if (index == 0) {
                    content.append("\n").setSpan(CustomLineHeightSpan(lineHeight), content.length - 1, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // Each title carries a LinkSpan with its URL; the exclusive flags keep text
                // appended later out of the span.
                content.append(title, LinkSpan(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                content.append("\n")
                if (index == agreementLinks.lastIndex) {
                    content.append("\n").setSpan(CustomLineHeightSpan(lineHeight), content.length - 1, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            content.append(getString(R.string.lilith_sdk_abroad_protocol_dma_statement))
            content.append("\n").append(getString(R.string.lilith_sdk_abroad_protocol_data_rights_title))
            content.append("\n").append(getString(R.string.lilith_sdk_abroad_protocol_data_rights_content))
            content.append("\n").append(getString(R.string.lilith_sdk_abroad_protocol_data_rights_content1))
            content.append("\n").append(getString(R.string.lilith_sdk_abroad_protocol_data_rights_content2))
            content.append("\n").append(getString(R.string.lilith_sdk_abroad_protocol_data_rights_content3))
            content.append("\n").append(getString(R.string.lilith_sdk_abroad_protocol_data_rights_content4))
            content.append("\n").append(getString(R.string.lilith_sdk_abroad_protocol_data_rights_content5))
            content.append("\n").append(getString(R.string.lilith_sdk_abroad_protocol_data_rights_content6))
        } else {
            content.append(getString(R.string.lilith_sdk_domestic_protocol_content))
            // Domestic links follow the content text inline, each title wrapped in 《》 and linked,
            // with no separator between them.
            agreementLinks.forEach { (title, url) -> content.append("《$title》", LinkSpan(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            content.append("\n").append(getString(R.string.lilith_sdk_domestic_protocol_content_1)).append("\n")
            content.append(getString(R.string.lilith_sdk_domestic_protocol_content_2))

            // Only the domestic layout sets a dialog title.
            alertController.setTitle(R.string.lilith_sdk_domestic_protocol_title)
        }

        // Appended in both layouts, and only when the resource string is not empty.
        getString(com.galnotra.sdk.biz.compliance_ui.R.string.lilith_sdk_additional_user_agreement_description).let { additionalDescription ->
            if (additionalDescription.isNotEmpty()) {
                content.append("\n").append(additionalDescription)
            }
        }

        alertController.setMessage(content)
    }

    private fun agree() {
        // userDidAction is set before finish, so the onDestroy that follows does not broadcast an
        // abnormal exit.
        AgreementFunnel.agree()
        userDidAction = true
        userAgreementService.setAgreementStatus(this, UserAgreementStatus.accepted())
        finish()
    }

    private fun disagree() {
        AgreementFunnel.disagree()
        userDidAction = true
        // The not-accepted status is stored and userDidAction is set before control passes to
        // ProcessUtil.exit.
        userAgreementService.setAgreementStatus(this, UserAgreementStatus.notAccepted())
        ProcessUtil.exit(this)
    }

    override fun onBackPressed() {
        // super is not called, so the back key never closes the page directly. It opens the same
        // confirmation as the disagree button.
        alertDisagree()
        // same as user click disagree
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nothing is broadcast while the activity is being destroyed for a configuration change.
        if (isChangingConfigurations) {
            // not clear user action
        } else {
            // Any other close without a choice sends TYPE_PROTOCOL_EXIT_EXCEPTIONALLY to public
            // observers.
            if (!userDidAction) {
                // user closed this page without accepting or declining
                Observables.getPublic().notifyCmd(BroadcastConstants.TYPE_PROTOCOL_EXIT_EXCEPTIONALLY)
            }
        }
    }

    private fun alertDisagree() {
        // A second chance: accepting here runs the same agree path, and the negative button runs
        // disagree.
        Alert.Builder(this)
                .setMessage(R.string.lilith_sdk_abroad_protocol_warning)
                .setPositiveButton(R.string.lilith_sdk_accept_and_continue) { _, _ ->
                    agree()
                }
                .setNegativeButton(R.string.lilith_sdk_disagree_and_exit) { _, _ ->
                    disagree()
                }
                .show()
    }
}
