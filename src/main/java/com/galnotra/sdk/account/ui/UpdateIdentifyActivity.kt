/*
 * Modal screen where a signed-in user submits a real name together with a four-character code to
 * update their identity name. onCreate inflates the layout and masks the identifier passed in the
 * Intent. It also styles the support link and wires the buttons. The lazy responsive controller
 * rescales spacing and text when configuration changes arrive. submit checks the input, adds the
 * account token, the encoded name and the code to the shared common parameters, and posts them as
 * JSON with OkHttp in the background. The callback turns the server's error code into a toast,
 * updates the cached user's name on success, and closes the screen whenever the HTTP status was
 * 2xx.
 */
package com.galnotra.sdk.account.ui

import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.base.psp.CustomServiceFactory
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.base.ui.ResponsiveModalController
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.applyHintTextSize
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshHintTextSize
import com.galnotra.sdk.base.ui.refreshMarginHorizontal
import com.galnotra.sdk.base.ui.refreshMarginTop
import com.galnotra.sdk.base.ui.refreshMarginVertical
import com.galnotra.sdk.base.ui.refreshModalPanelChrome
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.view.DigitsInput
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.util.ExtendParmsEncode
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.httpkit.OkHttpDefaults
import com.galnotra.sdk.startCustomerServiceBySdk
import kotlinx.android.synthetic.main.lilith_sdk_update_identify_activity.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class UpdateIdentifyActivity : ModalActivity(), AndroidExtensions by AndroidExtensionsImpl() {

    /**
     * The HTTP client is built on the first submit, so opening the screen does not create it.
     */
    private val client by lazy { OkHttpDefaults.sdkServerClient() }

    /**
     * The controller reads modalPanel and the other synthetic views, so it must not be touched
     * before setContentView; each refresh call forwards the same argument it to its helper.
     */
    private val responsive by lazy {
        ResponsiveModalController(
            this,
            modalPanel,
            onRefresh = {
                modalPanel.refreshModalPanelChrome(R.drawable.lilith_sdk_modal_bg, it)
                titleBar.refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, it)
                sendTipsText.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, it)
                contactSupport.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, it)
                contactSupport.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_base, it)
                nameLabel.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, it)
                nameLabel.refreshBackground(R.drawable.lilith_sdk_login_input_bg, it)
                nameLabel.refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, it)
                nameLabel.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_lg, it)
                nameLabel.refreshHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, it)
                idRow.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_xs, it)
                idTitle.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, it)
                idLabel.refreshMarginHorizontal(R.dimen.lilith_sdk_profile_mobile_space_sm, it)
                idLabel.refreshMarginVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, it)
                idLabel.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, it)
                submitButton.refreshMarginTop(R.dimen.lilith_sdk_profile_mobile_space_lg, it)
                submitButton.refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, it)
                submitButton.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, it)
            },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lilith_sdk_update_identify_activity)
        // This runs after setContentView, so this is the first access that builds the lazy
        // controller with real views.
        responsive.applyInitialWidth()

        // This sets the hint size once at start; later changes come from
        // nameLabel.refreshHintTextSize in onRefresh. The masking below turns an id_label of
        // "Alice" into "A****" and a blank one into "*****". A missing extra leaves the layout's
        // text unchanged.
        nameLabel.applyHintTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md)

        // 从 Intent 读取标识，仅显示首字符，其余打码
        intent?.getStringExtra("id_label")?.let { idValue ->
            idLabel.text = if (idValue.isNotBlank()) {
                "${idValue[0]}****"
            } else {
                "*****"
            }
        }

        titleBar.setEndIcon(R.drawable.lilith_sdk_icon_close)
        // The close icon only finishes the activity; nothing is sent.
        titleBar.endIconButton.doOnClick { finish() }

        // The length 4 here must match the exact-length check in submit, or valid input would be
        // rejected.
        digitsInput.format = DigitsInput.Format(4, DigitsInput.Type.Mixed)

        // 客服富文本
        val contactSupportText = "如验证失败，请联系客服"
        // The substring must stay inside contactSupportText or indexOf gives -1 and setSpan throws. Here
        // the text has 11 chars, so the span covers 7 to 11.
        val spStart = contactSupportText.indexOf("联系客服")
        val spEnd = spStart + "联系客服".length
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text later inserted at
        // either edge of the span.
        contactSupport.text = SpannableString(contactSupportText).also {
            it.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.lilith_sdk_theme_color)),
                spStart, spEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // A tap anywhere on the text, not only on the coloured part, opens customer service with
        // the "identity_update" tag.
        contactSupport.doOnClick {
            CustomServiceFactory.getInstance().startCustomerServiceBySdk("identity_update")
        }

        submitButton.setOnClickListener { submit() }
    }

    /**
     * The new configuration is handed to the responsive controller, which owns all size and
     * spacing changes for this screen.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        responsive.onConfigChanged(newConfig)
    }

    private fun submit() {
        val realName = nameLabel.text.toString().trim()
        // The text is upper-cased and then trimmed, so " 12ab " becomes "12AB" before the length
        // check.
        val digits = digitsInput.inputText.uppercase().trim()

        if (realName.isBlank()) {
            Toasts.show(this, "请输入真实姓名")
            return
        }

        // Exactly four characters must remain after trimming; "12A" and "12345" are both rejected
        // with the ID-number prompt.
        if (digits.isBlank() || digits.length != 4) {
            Toasts.show(this, "请输入身份证号码")
            return
        }

        // This is a local delegated property, so ServiceManager is queried when accountService is
        // read below, not at this line.
        val accountService by SubmitInjectProperty<Any?, AccountService>()

        val url = SDKConfig.configParams.sdkHostList[0].toHttpUrl().resolve(UPDATE_IDENTIFY_URL).toString()
        // The body starts from the shared common parameters, and the three fields below are added
        // to the JSON copy.
        val params = HttpsEngine.getInstance().requestParamsWrapper.commonParams
        val paramsObj = JSONObject(params)
        // With no current user, an empty token is sent and the server decides the outcome.
        paramsObj.put("account_token", accountService.getCurrentUser()?.appToken ?: "")
        // Only the name goes through ExtendParmsEncode; the four characters are sent as typed.
        paramsObj.put("real_name", ExtendParmsEncode.getEnCodeNumber(SDKConfig.context, realName))
        paramsObj.put("id_card_last4", digits)

        val requestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), paramsObj.toString())
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, so finish is
        // posted back with runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // On a network error the screen stays open, so the user can submit again.
                LLog.e(TAG, "updateIdentify onFailure: $e")
                Toasts.show(this@UpdateIdentifyActivity, "网络连接失败,请检查网络设置")
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    val apiResponse =
                        JsonResponse.parseData(UPDATE_IDENTIFY_URL, response.body?.string())
                    LLog.d(TAG, "updateIdentify onResponse: $apiResponse")
                    when (apiResponse.errCode) {
                        0 -> {
                            // The success toast uses the SDK-wide context; if that context is
                            // null, the toast is skipped but the cached name is still updated.
                            SDKConfig.context?.let { ctx ->
                                Toasts.show(ctx, "实名更新成功")
                            }
                            val userManager = UserManager.getInstance()
                            val currentUser = userManager.currentUser

                            // optString returns "" for a missing key and data may be null, so only
                            // a present, non-blank name is applied.
                            val updatedName = apiResponse.data?.optString("real_name")
                            if (updatedName != null && updatedName.isNotBlank()) {
                                if (currentUser != null) {
                                    // If userInfo is null, nothing is stored; the server-side
                                    // change still stands.
                                    currentUser.userInfo?.identifyName =
                                        updatedName
                                }
                            }
                        }

                        // Each known error code maps to a fixed message. Codes 12013, 12001 and
                        // unlisted codes share the same text, and only unlisted codes append the
                        // number, for example "(12345)".
                        12107 -> {
                            Toasts.show(
                                this@UpdateIdentifyActivity,
                                "实名认证操作过于频繁，请稍后再试。"
                            )
                        }

                        12013 -> {
                            Toasts.show(
                                this@UpdateIdentifyActivity,
                                "实名认证未通过，请提交真实的身份信息。"
                            )
                        }

                        12118 -> {
                            Toasts.show(
                                this@UpdateIdentifyActivity,
                                "新姓名与当前实名姓名一致，无需更新。"
                            )
                        }
                        // Both codes show the same message.
                        12015, 12014 -> {
                            Toasts.show(this@UpdateIdentifyActivity, "当前账号已完成实名认证。")
                        }
                        12001 -> {
                            Toasts.show(
                                this@UpdateIdentifyActivity,
                                "实名认证未通过，请提交真实的身份信息。"
                            )
                        }
                        12018 -> {
                            Toasts.show(
                                this@UpdateIdentifyActivity,
                                "此身份证号已经超过限制绑定账号的数量。"
                            )
                        }

                        12019 -> {
                            Toasts.show(this@UpdateIdentifyActivity, "实名失败次数已达上限。")
                        }

                        -9009 -> {
                            Toasts.show(this@UpdateIdentifyActivity, "姓名格式不合法，请输入正确的姓名。")
                        }

                        else -> {
                            Toasts.show(
                                this@UpdateIdentifyActivity,
                                "实名认证未通过，请提交真实的身份信息。(${apiResponse.errCode})"
                            )
                        }
                    }
                    // Every 2xx response closes the screen, whether the server reported success or
                    // an error code.
                    runOnUiThread { finish() }
                } else {
                    // For a non-2xx status, the HTTP code is shown (503 gives "(503)") and the
                    // screen stays open.
                    LLog.e(
                        TAG,
                        "updateIdentify failed. code = ${response.code}, message = ${response.message}"
                    )
                    Toasts.show(
                        this@UpdateIdentifyActivity,
                        "实名认证未通过，请提交真实的身份信息。(${response.code})"
                    )
                    // The body is never read in this branch, so the response is closed here to
                    // release the connection.
                    response.close()
                }
            }
        })
    }

    companion object {
        private const val TAG = "UpdateIdentifyActivity"

        /**
         * This path is used both to build the request URL and as the key passed to
         * JsonResponse.parseData.
         */
        private const val UPDATE_IDENTIFY_URL = "/api/park/sdk/account/update_identity_name"
    }
}
