/*
 * Shows one clickable icon per login type inside a container. Each assignment to loginTypes
 * rebuilds the children, and the container is hidden whenever the list is empty.
 */
package com.galnotra.sdk.account.ui.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.fillItems
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType

class LoginIcons(
    val container: ViewGroup,
    val onClick: ((LoginType) -> Unit)? = null,
) {

    var loginTypes: List<LoginType> = emptyList()
        set(value) {
            field = value
            updateChildren()
        }

    private fun updateChildren() {
        container.fillItems(loginTypes, R.layout.lilith_sdk_login_icon) { itemView, data, i ->
            itemView.findViewById<ImageView>(R.id.loginIcon)
                .setImageResource(data.displayIconRes)
            itemView.doOnClick {
                // A missing onClick makes taps do nothing; each item passes back its own
                // LoginType.
                onClick?.invoke(data)
            }
        }
        container.visibility = if (loginTypes.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
