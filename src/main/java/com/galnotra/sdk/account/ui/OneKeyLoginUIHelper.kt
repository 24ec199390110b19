/*
 * Builds the UI delegates for one-key phone login and for phone binding, and the pieces those
 * delegates call back into: privacy text and links, a privacy alert, a title panel, a row of
 * third-party login icons and dp size metrics. Each delegate is a bundle of lambdas that receive a
 * Context, Activity or parent view when called, so resources, configuration and the user agreement
 * are read fresh on every call. The object keeps no mutable state of its own. Third-party icon
 * clicks reach the caller only after the delegate's privacy check returns true.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginPrivacyItem
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginShellSizeMetrics
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.account.report.AuthorizeFunnel
import com.galnotra.sdk.account.ui.login.configureLoginTitleBar
import com.galnotra.sdk.account.ui.view.LoginIcons
import com.galnotra.sdk.base.channel.ChannelBehaviorScene
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.channel.behaviorHide
import com.galnotra.sdk.base.channel.channelType
import com.galnotra.sdk.base.channel.toLoginType
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.strategy.login.LoginOrderManager
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.modalDialogWidthDp
import com.galnotra.sdk.base.ui.view.TitleBar
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.compliance.useragreement.UserAgreementService
import kotlin.math.roundToInt
import kotlin.properties.ReadOnlyProperty

internal object OneKeyLoginUIHelper {

    // Resolved from the service registry on every access.
    private val userAgreementService: UserAgreementService
            by ReadOnlyProperty<Any?, UserAgreementService> { _, _ ->
                ServiceManager.getInstance().require(UserAgreementService::class.java, null)
            }

    /**
     * Thin wrappers so the delegate lambdas can resolve themed drawables and colors from whichever
     * Context they are handed at call time.
     */
    private fun drawable(context: Context, resId: Int): Drawable? =
        ContextCompat.getDrawable(context, resId)

    private fun color(context: Context, resId: Int): Int =
        ContextCompat.getColor(context, resId)

    /**
     * Login variant: the title panel shows the logo with an empty title and no description, the
     * bottom panel is the third-party icon row, and the funnel is tagged "login". It also supplies
     * the privacy suffix, background drawables and text colors.
     */
    fun createLoginUIDelegate(
        showBack: Boolean,
        showClose: Boolean,
        onRequestClose: (Activity) -> Unit,
        onClearInput: () -> Unit,
        onThirdPartyLogin: (LoginType) -> Unit,
        onQrCodeLogin: (() -> Unit)? = null,
    ) = OneKeyLoginUIDelegate(
        onClearInput = onClearInput,
        onGetPrivacyTextSuffix = ::getPrivacyTextSuffix,
        onGetPrivacyList = ::getPrivacyList,
        onAlertPrivacyState = ::alertPrivacyState,
        onGetButtonText = { context: Context ->
            context.getString(R.string.lilith_sdk_new_login)
        },
        onCreateTitlePanel = { activity, parent, _ ->
            createTitlePanel(
                parent,
                R.drawable.lilith_sdk_title_logo,
                "",
                showBack = showBack,
                showClose = showClose,
                onRequestExit = { onRequestClose(activity) },
                onQrCodeLogin = onQrCodeLogin,
            )
        },
        onCreateBottomPanel = { _, parent, ensurePrivacyState ->
            createLoginIcons(parent, ensurePrivacyState, onThirdPartyLogin)
        },
        onWillRequestAuth = {
            AuthorizeFunnel.startOneKeyAuth("login")
        },
        onGetBackgroundDrawable = { context -> drawable(context, R.drawable.lilith_sdk_login_modal_bg) },
        onGetInputBackgroundDrawable = { context -> drawable(context, R.drawable.lilith_sdk_login_input_bg) },
        onGetButtonBackgroundDrawable = { context -> drawable(context, R.drawable.lilith_sdk_login_btn_primary) },
        onGetPrimaryTextColor = { context -> color(context, R.color.lilith_sdk_login_text_primary) },
        onGetButtonTextColor = { context -> color(context, R.color.lilith_sdk_login_btn_text_primary) },
        onGetLinkColor = { context -> color(context, R.color.lilith_sdk_login_theme) },
        onGetShellSizeMetrics = { context ->
            getShellSizeMetrics(context)
        },
    )

    /**
     * Bind variant: it passes no privacy suffix, no bottom panel and none of the drawable or color
     * callbacks that the login variant sets. The title is the bind-phone string with no icon
     * resource, the tip appears as the description only when showBindTip is true, and the funnel
     * is tagged "bind".
     */
    fun createBindUIDelegate(
        showBack: Boolean,
        showClose: Boolean,
        showBindTip: Boolean = false,
        onRequestClose: (Activity) -> Unit,
        onClearInput: () -> Unit,
        onQrCodeLogin: (() -> Unit)? = null,
    ) = OneKeyLoginUIDelegate(
        onClearInput = onClearInput,
        onGetPrivacyList = ::getPrivacyList,
        onAlertPrivacyState = ::alertPrivacyState,
        onGetButtonText = { context: Context ->
            context.getString(R.string.lilith_sdk_bind_phone_one_key_bind)
        },
        onCreateTitlePanel = { activity, parent, _ ->
            createTitlePanel(
                parent,
                titleIconRes = 0,
                title = activity.getString(R.string.lilith_sdk_bind_phone_title),
                description = if (showBindTip) activity.getString(R.string.lilith_sdk_login_bind_phone_tip) else null,
                showBack = showBack,
                showClose = showClose,
                onRequestExit = { onRequestClose(activity) },
                onQrCodeLogin = onQrCodeLogin,
            )
        },
        onWillRequestAuth = {
            AuthorizeFunnel.startOneKeyAuth("bind")
        },
        onGetShellSizeMetrics = { context ->
            getShellSizeMetrics(context)
        },
    )

    /**
     * Result is the localized content string with an ideographic full stop (U+3002) appended.
     */
    fun getPrivacyTextSuffix(context: Context): String = StringBuilder()
        .append(
            context.getString(
                if (SDKConfig.getConfigParams().isForbiddenLoginOrRegister()) {
                    R.string.lilith_sdk_sp_uiless_domestic_login_content
                } else {
                    R.string.lilith_sdk_sp_uiless_domestic_login_content
                },
            ),
        )
        .append('\u3002')
        .toString()

    /**
     * Builds a terms item and a privacy item whose URLs come from the user agreement. A null
     * agreement yields empty URLs, and the filter drops any item with empty text or URL, so the
     * list may hold zero, one or two items, in that order.
     */
    fun getPrivacyList(context: Context): List<OneKeyLoginPrivacyItem> {
        val userAgreement = userAgreementService.getUserAgreement()
        return listOf(
            OneKeyLoginPrivacyItem(
                text = context.getString(R.string.lilith_sdk_abroad_protocol_terms),
                url = userAgreement?.termUrl.orEmpty(),
            ),
            OneKeyLoginPrivacyItem(
                text = context.getString(R.string.lilith_sdk_abroad_protocol_policy),
                url = userAgreement?.privacyUrl.orEmpty(),
            ),
        ).filter { it.text.isNotEmpty() && it.url.isNotEmpty() }
    }

    /**
     * Reads dimension resources in pixels, combines some of them into heights, then converts each
     * value to dp. The dialog width is taken as-is from modalDialogWidthDp, since it is not
     * converted here.
     */
    fun getShellSizeMetrics(context: Context): OneKeyLoginShellSizeMetrics {
        val resources = context.resources
        val density = resources.displayMetrics.density

        // Divides by the display density and rounds to the nearest dp, with halves rounding up.
        // For example, at density 3.0 a 24px spacing gives 8dp, and 25.5px gives 8.5, which rounds
        // to 9dp.
        fun Float.toDp(): Int = (this / density).roundToInt()

        val spaceXs = resources.getDimension(R.dimen.lilith_sdk_profile_mobile_space_xs)
        val spaceSm = resources.getDimension(R.dimen.lilith_sdk_profile_mobile_space_sm)
        val spaceLg = resources.getDimension(R.dimen.lilith_sdk_profile_mobile_space_lg)
        val fontSizeLg = resources.getDimension(R.dimen.lilith_sdk_profile_mobile_font_size_lg)
        val fontSizeMd = resources.getDimension(R.dimen.lilith_sdk_profile_mobile_font_size_md)
        val fontSizeBase = resources.getDimension(R.dimen.lilith_sdk_profile_mobile_font_size_base)
        val checkboxSize = resources.getDimension(R.dimen.lilith_sdk_profile_mobile_icon_size_lg)
        val iconSizeXs = resources.getDimension(R.dimen.lilith_sdk_profile_mobile_icon_size_xs)
        val space2xs = resources.getDimension(R.dimen.lilith_sdk_profile_mobile_space_2xs)
        // The title bar is one line of large text plus small spacing above and below. The title
        // block adds the extra-small gap under it.
        val titleBarPx = fontSizeLg.textHeightPx() + spaceSm * 2
        // The number field sits below the whole title block, so its Y offset is the title bar
        // height plus the extra-small gap.
        val titleBlockPx = titleBarPx + 0f + spaceXs
        // One line of medium text with small padding above and below. It is used for both the
        // input field height and the button height, so the two match.
        val actionHeightPx = fontSizeMd.textHeightPx() + spaceSm * 2
        val widthDp = modalDialogWidthDp(resources.configuration)
        return OneKeyLoginShellSizeMetrics(
            dialogWidthDp = widthDp,
            contentPaddingDp = spaceLg.toDp(),
            titleBarPaddingVerticalDp = spaceSm.toDp(),
            inputFieldHeightDp = actionHeightPx.toDp(),
            inputTextSizeDp = fontSizeLg.toDp(),
            numFieldOffsetYDp = titleBlockPx.toDp(),
            buttonHeightDp = actionHeightPx.toDp(),
            buttonTextSizeDp = fontSizeMd.toDp(),
            buttonMarginTopDp = spaceSm.toDp(),
            privacyTextSizeDp = fontSizeBase.toDp(),
            privacyOffsetYDp = spaceXs.toDp(),
            privacyCheckBoxSizeDp = iconSizeXs.toDp(),
            privacyCheckBoxGapDp = space2xs.toDp(),
            bottomGapDp = spaceXs.toDp(),
            thirdPartyIconSizeDp = checkboxSize.toDp(),
            thirdPartyIconMarginDp = spaceXs.toDp(),
        )
    }

    /**
     * Measures a single line of text at this pixel size as fontMetrics bottom minus top, using a
     * fresh default Paint. That span is taller than the text size itself, which leaves room for
     * ascenders and descenders.
     */
    private fun Float.textHeightPx(): Float = Paint().apply {
        textSize = this@textHeightPx
    }.let { paint ->
        paint.fontMetrics.bottom - paint.fontMetrics.top
    }

    /**
     * Non-cancelable prompt about the agreement. Its positive button only ticks the given checkbox
     * on the user's behalf and does not resume the action that triggered the prompt.
     */
    fun alertPrivacyState(activity: Activity, checkBox: CheckBox) {
        Alert.Builder(activity)
            .setCancelable(false)
            .setCloseButton(true)
            .setMessage(R.string.lilith_sdk_login_agreement_alert)
            .setPositiveButton(R.string.lilith_sdk_abroad_protocol_ok) { _, _ ->
                checkBox.isChecked = true
            }
            .show()
    }

    private fun createTitlePanel(
        parent: ViewGroup,
        titleIconRes: Int = 0,
        title: CharSequence? = null,
        description: CharSequence? = null,
        showBack: Boolean = false,
        showClose: Boolean = false,
        onRequestExit: () -> Unit,
        onQrCodeLogin: (() -> Unit)? = null,
    ): View {
        // Inflated with a null root, so the parent is used only for its Context and the caller is
        // left to attach the returned panel.
        val panel = View.inflate(parent.context, R.layout.lilith_sdk_login_title_panel, null)
        panel.findViewById<TitleBar>(R.id.titleBar).apply {
            setIcon(titleIconRes)
            this.title = title
            configureLoginTitleBar(
                showBack = showBack,
                showClose = showClose,
                onClose = onRequestExit,
                onShowQrCode = onQrCodeLogin,
            )
        }
        // The description view is shown only for non-blank text. Otherwise its visibility is
        // whatever the layout declares.
        panel.findViewById<TextView>(R.id.descriptionText).apply {
            if (!description.isNullOrBlank()) {
                text = description
                visibility = View.VISIBLE
            }
        }
        return panel
    }

    private fun createLoginIcons(
        parent: ViewGroup,
        ensurePrivacyState: () -> Boolean,
        onClick: (LoginType) -> Unit,
    ): View {
        // A horizontal, centered row that LoginIcons fills with one icon per assigned login type.
        val container = LinearLayout(parent.context).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.HORIZONTAL
        }
        // May be null when no channel is active. In that case channelBelongType is null, it never
        // equals a login type, and every ordered type is kept.
        val activeChannelServiceProvider = ChannelServiceFactory.getInstance().getActiveChannelServiceProvider()

        // Each icon tap first runs the privacy check, which may show the privacy alert. The login
        // type is forwarded only when that check returns true.
        val loginIcons = LoginIcons(container) { loginType ->
            if (ensurePrivacyState.invoke()) {
                onClick(loginType)
            }
        }

        val orderedTypes = LoginOrderManager.getOrderedManualThirdPartyLoginTypes()
        // Skip the active channel's own login type when the channel hides it on the login panel.
        val visibleTypes = orderedTypes.filter { t ->
            val channelBelongType = activeChannelServiceProvider?.channelType()?.toLoginType()
            val channelBelong = channelBelongType == t
            when {
                // channelBelong can only be true when the provider is non-null, which allows the
                // unguarded behaviorHide call. For example, ordered types [A, B] with the channel
                // mapping to B and hiding on LoginPanel leave [A].
                channelBelong && activeChannelServiceProvider.behaviorHide(ChannelBehaviorScene.LoginPanel) -> false
                else -> true
            }
        }
        // The filter preserves the order from LoginOrderManager, so the icons follow that order.
        loginIcons.loginTypes = visibleTypes
        return container
    }

}
