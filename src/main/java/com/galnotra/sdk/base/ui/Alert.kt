/*
 * A themed modal dialog built by its Builder, which collects the title, message, custom view,
 * buttons and flags and passes them to an AlertController when create is called. Keys go to
 * FocusNavHelper through a key listener, and joystick motion goes through
 * dispatchGenericMotionEvent, using per-dialog trackers that are cleared on dismiss. On attach the
 * dialog subscribes to configuration changes, through the host ComponentActivity when there is one
 * and through context component callbacks otherwise. It feeds each configuration to a lazily built
 * responsive controller that recomputes the maximum width and refreshes the layout. Dismiss and
 * detach remove both subscriptions.
 */
package com.galnotra.sdk.base.ui

import android.app.Dialog
import android.content.ComponentCallbacks
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.annotation.StringRes
import androidx.core.util.Consumer
import com.galnotra.sdk.base.util.getActivity
import com.galnotra.sdk.common.util.LLog

/**
 * 信息弹窗
 */
class Alert private constructor(context: Context, layoutResId: Int) : Dialog(context, R.style.Theme_LilithSDK_Modal) {

    /**
     * Created at construction with the layout chosen by the builder. Its contentView becomes the
     * dialog content in onCreate and also supplies the panel for the responsive controller.
     */
    private val alertController = AlertController(this, this.context, layoutResId)

    /**
     * 是否可取消
     */
    private var cancelableFlag = true

    /**
     * Declared before the init block, so both already exist when the key listener registered there
     * captures them.
     */
    private val mappedKeyPresses = KeyPressTracker()
    private val directionalInputs = DirectionalInputTracker()

    /**
     * The key listener passes the current cancelableFlag on every key event, so a later
     * setCancelable call still takes effect.
     */
    init {
        setupSystemUi()
        // 按键交给焦点导航处理
        setOnKeyListener { _, keyCode, event ->
            FocusNavHelper.handleDialogKey(this, mappedKeyPresses, keyCode, event, cancelableFlag)
        }
    }

    /**
     * 响应式弹窗控制器，在 Configuration 变化时刷新布局
     */
    private val responsive by lazy {
        // Built on first access, which is the onConfigChanged call in onAttachedToWindow or a
        // later configuration change. The width lambda reads widthMaxPxProvider on each call, so a
        // provider assigned after creation still applies. When no provider is set, it falls back
        // to the alert max-width dimension read through a ResponsiveResolver for that
        // configuration. On refresh the AlertController updates first, and onResponsiveRefresh
        // runs after it.
        ResponsiveModalController(
            context,
            alertController.contentView.findViewById(R.id.modalPanel),
            "Alert@${hashCode()}",
            widthMaxPx = { cfg ->
                widthMaxPxProvider?.invoke(cfg)
                    ?: ResponsiveResolver(context, cfg).resources.getDimensionPixelSize(R.dimen.lilith_sdk_alert_modal_max_width)
            },
            onRefresh = { resp ->
                alertController.refreshResponsive(resp)
                onResponsiveRefresh?.invoke(resp)
            },
        )
    }

    /**
     * 响应式参数计算函数
     *
     * 用于计算当前弹窗的最大宽度，以像素为单位。
     */
    var widthMaxPxProvider: ((Configuration) -> Int)? = null

    /**
     * 监听所属 [ComponentActivity] 的 Configuration 变化，在 [dismiss] 或 [onDetachedFromWindow] 时移除
     */
    private val hostConfigListener = Consumer<Configuration> { cfg ->
        responsive.onConfigChanged(cfg)
    }

    /**
     * 所属 Activity 不是 [ComponentActivity] 时，使用此回调监听 Configuration 变化
     */
    private val configCallbacks: ComponentCallbacks = object : ComponentCallbacks {
        // Used only when the host is not a ComponentActivity. It forwards the new configuration in
        // the same way as hostConfigListener.
        override fun onConfigurationChanged(newConfig: Configuration) {
            responsive.onConfigChanged(newConfig)
        }

        // Required by ComponentCallbacks and left empty.
        override fun onLowMemory() {
            // 低内存时不做额外处理
        }
    }

    /**
     * 响应式刷新时回调，参数为当前的 [ResponsiveResolver]。
     */
    var onResponsiveRefresh: ((ResponsiveResolver) -> Unit)? = null

    /**
     * Each setter overwrites the stored value, so when a setter is called twice the last call
     * wins. Nothing reaches the dialog until create.
     */
    class Builder(
        val context: Context,
    ) {

        private var isWide = false

        fun setWide(wide: Boolean): Builder {
            isWide = wide
            return this
        }

        /**
         * Defaults to the common dialog title string. Passing null to setTitle clears it.
         */
        private var title: CharSequence? =
            context.getStringOrNull(R.string.lilith_park_sdk_uiless_common_dialog_title)
        private var message: CharSequence? = null

        fun setTitle(title: CharSequence?) = apply { this.title = title }

        /**
         * The resource overloads resolve the string immediately and delegate to the CharSequence
         * overload.
         */
        fun setTitle(@StringRes titleRes: Int) = setTitle(context.getStringOrNull(titleRes))

        fun setMessage(message: CharSequence?) = apply { this.message = message }

        fun setMessage(@StringRes messageRes: Int) = setMessage(context.getStringOrNull(messageRes))

        private var view: View? = null

        fun setView(view: View) = apply { this.view = view }

        private var positiveButtonText: CharSequence? = null
        private var positiveButtonOnClick: DialogInterface.OnClickListener? =
            null

        @JvmOverloads
        fun setPositiveButton(
            text: CharSequence?,
            onClick: DialogInterface.OnClickListener? = null,
        ) = apply {
            this.positiveButtonText = text
            this.positiveButtonOnClick = onClick
        }

        @JvmOverloads
        fun setPositiveButton(
            @StringRes positiveButtonRes: Int,
            onClick: DialogInterface.OnClickListener? = null,
        ) = setPositiveButton(context.getStringOrNull(positiveButtonRes), onClick)

        private var negativeButtonText: CharSequence? = null
        private var negativeButtonOnClick: DialogInterface.OnClickListener? =
            null

        @JvmOverloads
        fun setNegativeButton(
            text: CharSequence?,
            onClick: DialogInterface.OnClickListener? = null,
        ) = apply {
            this.negativeButtonText = text
            this.negativeButtonOnClick = onClick
        }

        @JvmOverloads
        fun setNegativeButton(
            @StringRes negativeButtonRes: Int,
            onClick: DialogInterface.OnClickListener? = null,
        ) = setNegativeButton(context.getStringOrNull(negativeButtonRes), onClick)

        /**
         * The back and close buttons stay hidden unless enabled, and their callbacks are cancel
         * listeners rather than click listeners.
         */
        private var backButtonVisible: Boolean = false
        private var backButtonOnClick: DialogInterface.OnCancelListener? =
            null

        @JvmOverloads
        fun setBackButton(
            visible: Boolean,
            onClick: DialogInterface.OnCancelListener? = null,
        ) = apply {
            this.backButtonVisible = visible
            this.backButtonOnClick = onClick
        }

        private var closeButtonVisible: Boolean = false
        private var closeButtonOnClick: DialogInterface.OnCancelListener? =
            null

        @JvmOverloads
        fun setCloseButton(
            visible: Boolean,
            onClick: DialogInterface.OnCancelListener? = null,
        ) = apply {
            this.closeButtonVisible = visible
            this.closeButtonOnClick = onClick
        }

        /**
         * Handed to the controller as dismissOnClick and true by default.
         */
        private var dismissOnClick: Boolean = true

        fun setDismissOnClick(dismissOnClick: Boolean) = apply {
            this.dismissOnClick = dismissOnClick
        }

        private var gravity: Int = 0

        fun setGravity(gravity: Int) = apply {
            this.gravity = gravity
        }

        private var cancelable: Boolean = true

        /**
         * 设置弹窗是否可取消
         *
         * @param cancelable 是否可取消，默认为 [true]
         * @return 弹窗构建器
         */
        fun setCancelable(
            cancelable: Boolean,
        ) = apply {
            this.cancelable = cancelable
        }

        private var onCancelListener: DialogInterface.OnCancelListener? = null

        /**
         * 设置弹窗取消监听
         *
         * @param onCancelListener 弹窗取消监听
         * @return 弹窗构建器
         */
        fun setOnCancelListener(
            onCancelListener: DialogInterface.OnCancelListener? = null,
        ) = apply {
            this.onCancelListener = onCancelListener
        }

        private var onDismissListener: DialogInterface.OnDismissListener? = null

        /**
         * 设置弹窗关闭监听
         *
         * @param onDismissListener 弹窗关闭监听
         * @return 弹窗构建器
         */
        fun setOnDismissListener(
            onDismissListener: DialogInterface.OnDismissListener,
        ) = apply {
            this.onDismissListener = onDismissListener
        }

        /**
         * 设置确定按钮
         *
         * @param onClick 确定按钮点击监听
         * @return 弹窗构建器
         */
        @JvmOverloads
        fun setConfirmButton(
            onClick: DialogInterface.OnClickListener? = null,
        ) = apply {
            // Fills the positive slot with the fixed confirm string, replacing any earlier
            // setPositiveButton call. A later setPositiveButton call replaces it in turn.
            setPositiveButton(R.string.lilith_sdk_confirm, onClick)
        }

        /**
         * 设置取消按钮
         *
         * @param onClick 取消按钮点击监听
         * @return 弹窗构建器
         */
        @JvmOverloads
        fun setCancelButton(
            onClick: DialogInterface.OnClickListener? = null,
        ) = apply {
            // Does the same for the negative slot, using the cancel string.
            setNegativeButton(R.string.lilith_sdk_hint_cancel, onClick)
        }

        /**
         * 创建弹窗
         *
         * @return 弹窗
         */
        fun create(): Alert {
            // Picks the wide layout when setWide(true) was called. Inside apply, setCancelable
            // goes through the override below, which keeps cancelableFlag in step. The title is
            // passed both to the Dialog and to the controller.
            return Alert(context, if (isWide) R.layout.lilith_sdk_alert_wide else R.layout.lilith_sdk_alert).apply {
                // 设置是否可取消
                setCancelable(cancelable)
                // 设置取消监听
                setOnCancelListener(onCancelListener)
                // 设置关闭监听
                setOnDismissListener(onDismissListener)
                // 设置标题
                setTitle(title)
                // 配置布局控制器
                // 点击按钮时是否关闭弹窗
                alertController.dismissOnClick = dismissOnClick
                // 关闭按钮
                alertController.setCloseButton(closeButtonVisible, closeButtonOnClick)
                // 返回按钮
                alertController.setBackButton(backButtonVisible, backButtonOnClick)
                // 弹窗整体的重力位置
                alertController.setGravity(gravity)
                // 标题
                alertController.setTitle(title)
                // 描述
                alertController.setMessage(message)
                // 自定义内容视图
                alertController.setView(view)
                // 正向按钮
                alertController.setPositiveButton(positiveButtonText, positiveButtonOnClick)
                // 负向按钮
                alertController.setNegativeButton(negativeButtonText, negativeButtonOnClick)
            }
        }

        /**
         * 显示弹窗
         *
         * @return 弹窗
         */
        fun show(): Alert {
            // Inside apply the receiver is the new Alert, so show() here is the Dialog's own show
            // and not this builder method.
            return create().apply { show() }
        }
    }

    /**
     * Keeps a copy of the flag so the key handler can read the current value.
     */
    override fun setCancelable(flag: Boolean) {
        super.setCancelable(flag)
        this.cancelableFlag = flag
    }

    /**
     * Clears the key and joystick tracking, then drops both configuration subscriptions before the
     * base dismiss runs. onDetachedFromWindow removes the subscriptions as well.
     */
    override fun dismiss() {
        mappedKeyPresses.clear()
        directionalInputs.clear()
        hostComponentActivity()?.removeOnConfigurationChangedListener(hostConfigListener)
        context.unregisterComponentCallbacks(configCallbacks)
        super.dismiss()
    }

    /**
     * The content view comes from the controller, which Builder.create has already filled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(alertController.contentView)
    }

    /**
     * 返回承载此弹窗的 [ComponentActivity]，没有时返回 null。
     *
     * @return [ComponentActivity]
     */
    private fun hostComponentActivity(): ComponentActivity? {
        // Null when getActivity finds no activity or when the activity is not a ComponentActivity.
        // This result decides which subscription onAttachedToWindow uses.
        return context.getActivity() as? ComponentActivity
    }

    /**
     * Joystick motion that FocusNavHelper consumes stops here, and anything else gets the default
     * dispatch.
     */
    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        val root = window?.decorView
        if (FocusNavHelper.handleJoystickMotion(event, root, directionalInputs)) return true
        return super.dispatchGenericMotionEvent(event)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Exactly one subscription is made on each attach: the host listener when the host is a
        // ComponentActivity, otherwise the context callbacks.
        hostComponentActivity()?.let { host ->
            host.addOnConfigurationChangedListener(hostConfigListener)
        } ?: run {
            context.registerComponentCallbacks(configCallbacks)
        }
        // Logs the window and resource smallest widths side by side so they can be compared.
        val currConfig = currentWindowConfiguration(context)
        LLog.i(
            "LilithResponsive",
            "Alert.onAttached winSw=${currConfig.smallestScreenWidthDp} winW=${currConfig.screenWidthDp} resCfgSw=${context.resources.configuration.smallestScreenWidthDp} hostListener=${hostComponentActivity() != null} alert=${hashCode()}"
        )
        // Applies the current configuration at once, which also builds the responsive controller,
        // so the layout is sized before any change event arrives.
        responsive.onConfigChanged(currConfig)
    }

    /**
     * Mirrors onAttachedToWindow by removing the subscription before the base detach runs.
     */
    override fun onDetachedFromWindow() {
        hostComponentActivity()?.let { host ->
            host.removeOnConfigurationChangedListener(hostConfigListener)
        }
        context.unregisterComponentCallbacks(configCallbacks)
        super.onDetachedFromWindow()
    }
}
