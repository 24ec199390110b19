package com.galnotra.sdk.account.ui.view

import android.content.Context
import android.content.res.Configuration
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.ui.DirectionalInputTracker
import com.galnotra.sdk.base.ui.FocusNavHelper
import com.galnotra.sdk.base.ui.KeyPressTracker
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshMarginEnd
import com.galnotra.sdk.base.ui.refreshMarginHorizontal
import com.galnotra.sdk.base.ui.refreshMarginStart
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshSize
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.view.SimpleRecyclerListAdapter
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.util.DateFormatter

/**
 * Shows the chosen auto-login user and a dropdown of all users. The selection starts at the first
 * user, or null when the list is empty.
 */
class AccountPickerView(
    val context: Context,
    val users: List<AutoLoginUser>,
) {
    /**
     * Configuration from the last responsive refresh. The popup is created against it so its
     * resources match the resized dialog.
     */
    private var latestConfig: Configuration? = null
    /**
     * Created on first open and reused until refreshResponsive discards it.
     */
    private var popupWindow: PopupWindow? = null

    private var _selectedUser: AutoLoginUser? = users.firstOrNull()
    val selectedUser: AutoLoginUser? get() = _selectedUser

    val view: View by lazy {
        buildView()
    }

    private val popupKeyPresses = KeyPressTracker()
    private val popupDirectionalInputs = DirectionalInputTracker()

    fun dismissPopupWindow() = popupWindow?.dismiss()

    /**
     * The cached popup is dismissed and dropped so the next open rebuilds it with the new
     * configuration. Lookups are nullable, so a missing view is skipped.
     */
    fun refreshResponsive(resolver: ResponsiveResolver) {
        latestConfig = resolver.resources.configuration
        popupWindow?.dismiss()
        popupWindow = null

        // Reading view inflates the layout if this is the first access.
        val root = view
        root.findViewById<RelativeLayout?>(R.id.rl_select_auto_users)?.let { container ->
            refreshBackground(container, R.drawable.lilith_sdk_login_input_bg, resolver)
            refreshPaddingVertical(container, R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        }
        root.findViewById<ImageView?>(R.id.iv_selected_icon)?.let { icon ->
            refreshSize(icon, R.dimen.lilith_sdk_profile_mobile_icon_size_md, resolver)
            refreshMarginStart(icon, R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        }
        root.findViewById<TextView?>(R.id.tv_selected_name)?.let { name ->
            refreshTextSize(name, R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
            refreshMarginHorizontal(name, R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
        }
        root.findViewById<ImageView?>(R.id.iv_selected_arrow)?.let { arrow ->
            refreshSize(arrow, R.dimen.lilith_sdk_profile_mobile_icon_size_xs, resolver)
            refreshMarginEnd(arrow, R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
        }
    }

    /** 构建渲染根视图 */
    private fun buildView(): View {
        val root = View.inflate(context, R.layout.lilith_sdk_account_picker, null)

        val rlSelectAutoUsers = root.findViewById<RelativeLayout>(R.id.rl_select_auto_users)
        val tvSelectedName = root.findViewById<TextView>(R.id.tv_selected_name)
        val ivSelectedIcon = root.findViewById<ImageView>(R.id.iv_selected_icon)
        val ivSelectedArrow = root.findViewById<ImageView>(R.id.iv_selected_arrow)

        // 绑定选中用户显示
        selectedUser.bindView(ivSelectedIcon, tvSelectedName)

        // 点击展开弹窗  
        rlSelectAutoUsers.doOnClick {
            toggleDropdown(users, rlSelectAutoUsers, tvSelectedName, ivSelectedIcon, ivSelectedArrow)
        }
        return root
    }

    /** 显示或隐藏弹窗 */
    private fun toggleDropdown(
        autoLoginUsers: List<AutoLoginUser>,
        selectedView: View,
        selectedName: TextView,
        selectedIcon: ImageView,
        selectedArrow: ImageView,
    ) {
        try {
            // The callback keeps _selectedUser and the header in step. The popup keeps its own
            // highlighted uid in the adapter.
            val window = popupWindow ?: createPopupWindow(selectedView, selectedArrow, autoLoginUsers, _selectedUser) { user ->
                _selectedUser = user
                user.bind(selectedIcon, selectedName)
            }.also { popupWindow = it }
            // The same click toggles. Closing runs the dismiss listener, which restores the arrow
            // and the selected state.
            if (window.isShowing) {
                window.dismiss()
            } else {
                // Clears key-down records left from before opening, so an earlier press cannot act
                // on an item.
                popupKeyPresses.clear()
                window.showAsDropDown(selectedView)
                // 切换箭头方向与选中状态  
                selectedView.isSelected = true
                selectedArrow.setImageResource(R.drawable.lilith_sdk_dropdown_fold)
                // Posted so focus is requested after the list has laid out. With no child yet, for
                // example an empty list, the RecyclerView itself takes focus.
                window.contentView?.post {
                    val recyclerView =
                        window.contentView
                            ?.findViewById<RecyclerView>(R.id.rv_selected_auto_users)
                    (recyclerView?.getChildAt(0) ?: recyclerView)?.requestFocus()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createPopupWindow(
        selectedView: View,
        selectedArrow: ImageView,
        autoLoginUsers: List<AutoLoginUser>,
        initSelectedUser: AutoLoginUser?,
        callback: (AutoLoginUser) -> Unit,
    ): PopupWindow {
        // 创建 PopupWindow
        val popupContext =
            latestConfig
                ?.let { selectedView.context.createConfigurationContext(it) }
                ?: selectedView.context
        val popupWindow = PopupWindow(popupContext)
        // 构建弹窗视图
        val popupView = View.inflate(popupContext, R.layout.lilith_sdk_account_picker_dropdown, null)
        // Clips the list to the background outline, so rounded corners also cut off items.
        popupView.clipToOutline = true

        // 配置 RecyclerView
        val rvSelectedAutoUsers = popupView.findViewById<RecyclerView>(R.id.rv_selected_auto_users)
        val layoutManager = LinearLayoutManager(popupContext, RecyclerView.VERTICAL, false)
        val itemLayoutId = R.layout.lilith_sdk_account_picker_item
        val adapter =
            SimpleRecyclerListAdapter(
                itemLayoutId,
                items = autoLoginUsers,
                bindView = { holder, item ->
                    holder.itemView.isSelected = item.appUid == selectedItemId
                    holder.itemView.doOnClick {
                        // Stores the uid in the adapter before dismissing, so a reopened popup can
                        // highlight it. The callback runs after the dismiss.
                        this@SimpleRecyclerListAdapter.selectedItemId = item.appUid
                        popupWindow.dismiss()
                        callback(item)
                    }
                    holder.itemView.setOnKeyListener { view, keyCode, event ->
                        when {
                            // Back dismisses only on a non-down event that releaseMatches accepts.
                            // Both phases are consumed, so the key does not also reach the dialog.
                            FocusNavHelper.isBackKey(keyCode) -> {
                                if (event.action == KeyEvent.ACTION_DOWN) {
                                    popupKeyPresses.recordDown(keyCode, event, null)
                                } else if (popupKeyPresses.releaseMatches(keyCode, event, null)) {
                                    popupWindow.dismiss()
                                }
                                true
                            }

                            // Confirm records the item view, so the release must match the same
                            // view. performClick reuses the item's click handler.
                            FocusNavHelper.isConfirmKey(keyCode) -> {
                                if (event.action == KeyEvent.ACTION_DOWN) {
                                    popupKeyPresses.recordDown(keyCode, event, view)
                                } else if (popupKeyPresses.releaseMatches(keyCode, event, view)) {
                                    view.performClick()
                                }
                                true
                            }

                            else -> {
                                // Other keys, including directions, fall through to default focus
                                // navigation.
                                false
                            }
                        }
                    }
                    holder.itemView.setOnGenericMotionListener { _, event ->
                        FocusNavHelper.handleJoystickMotion(
                            event,
                            popupWindow.contentView,
                            popupDirectionalInputs,
                        )
                    }
                    holder.itemView.apply {
                        val loginIcon = findViewById<ImageView>(R.id.loginIcon)
                        val loginTitle = findViewById<TextView>(R.id.loginTitle)
                        val loginDesc = findViewById<TextView>(R.id.loginDesc)
                        val loginTime = findViewById<TextView>(R.id.loginTime)
                        // 绑定用户信息
                        item.bindView(loginIcon, loginTitle, loginDesc)
                        // 登录时间以秒存储，格式化时需毫秒
                        loginTime.text = DateFormatter.formatRelative(item.lastLoginTime * 1000L)
                    }
                },
            )
        // -1L leaves no item highlighted when there is no initial user.
        adapter.selectedItemId = initSelectedUser?.appUid ?: -1L
        rvSelectedAutoUsers.layoutManager = layoutManager
        rvSelectedAutoUsers.adapter = adapter

        // 配置弹窗
        popupWindow.contentView = popupView
        // The width is the header width when the popup is created. A later change applies only
        // after refreshResponsive drops the popup.
        popupWindow.width = selectedView.width
        popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow.setBackgroundDrawable(null)
        popupWindow.elevation = 4f
        popupWindow.isOutsideTouchable = false
        // Focusable so key events reach the item key listeners.
        popupWindow.isFocusable = true
        // Runs on every dismissal: item click, back, toggle and refresh. It clears both trackers
        // and restores the header.
        popupWindow.setOnDismissListener {
            popupKeyPresses.clear()
            popupDirectionalInputs.clear()
            // 弹窗关闭时还原箭头与选中状态  
            selectedView.isSelected = false
            selectedArrow.setImageResource(R.drawable.lilith_sdk_dropdown_expand)
        }
        return popupWindow
    }

    /** 绑定用户图标与名称到视图组件 */
    private fun AutoLoginUser.bind(
        iconView: ImageView,
        nameView: TextView,
    ) {
        // Binds only icon and name, with no id view.
        bindView(iconView, nameView)
    }
}
