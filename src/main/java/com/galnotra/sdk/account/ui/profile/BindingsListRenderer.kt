/*
 * Builds the profile's account bindings section from a UserProfileUiState.Data. Each render clears
 * both containers and rebuilds them: the PGS login type goes into pgsContainer, and every other
 * available type goes into container. The player id stored by applyPgsPlayerId is read during
 * render, so call it before render for the id to appear. Row clicks are handed back to the caller
 * through the two lambdas.
 */
package com.galnotra.sdk.account.ui.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import com.galnotra.sdk.account.ui.view.bindView
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType

/**
 * Fills the profile's bindings section: one row per bindable login type in [container], the Play
 * Games Services entry on its own in [pgsContainer] (it can also be unlinked).
 */
internal class BindingsListRenderer(
    private val section: View,
    private val container: LinearLayout,
    private val pgsContainer: LinearLayout,
) {
    /**
     * Shown as the PGS row's description. Null hides that description, because addRow hides empty
     * text.
     */
    private var pgsPlayerId: String? = null

    /** The player id is shown on the PGS row only while PGS is bound. */
    fun applyPgsPlayerId(state: UserProfileUiState.Data, playerId: String?) {
        // Null whenever PGS is not among the bound types, even if a player id is passed in.
        pgsPlayerId = playerId?.takeIf { PGS in state.boundLoginTypes }
    }

    fun render(
        profile: UserProfileUiState.Data,
        isTwoColumn: Boolean,
        onClickBind: (LoginType) -> Unit,
        onClickPgs: (Boolean, LoginType) -> Unit,
    ) {
        val types = profile.availableLoginTypes
        // Rows are still built when the section is hidden. Only its visibility depends on the
        // setting and on having at least one type.
        section.isVisible = profile.settings.showAccountBindings && types.isNotEmpty()
        // Both containers are emptied first, so rendering again does not duplicate rows.
        container.removeAllViews()
        pgsContainer.removeAllViews()
        types.forEach { type ->
            val isBound = type in profile.boundLoginTypes
            if (type == PGS) {
                // The PGS row always forwards its bound state, so the caller decides whether to
                // link or unlink.
                addRow(pgsContainer, AccountBinding(type, pgsPlayerId, isBound)) { onClickPgs(isBound, type) }
            } else {
                // A bound row has nothing left to do.
                addRow(container, AccountBinding(type, null, isBound)) { if (!isBound) onClickBind(type) }
            }
        }
        // A container with no rows is hidden. For example, when PGS is the only available type,
        // container ends up empty and hidden.
        container.isVisible = container.childCount > 0
        pgsContainer.isVisible = pgsContainer.childCount > 0
    }

    /**
     * Every child of both containers is refreshed. Children that are not ViewGroups are skipped.
     */
    fun refreshResponsive(resolver: ResponsiveResolver, isTwoColumn: Boolean) {
        (container.children + pgsContainer.children).forEach {
            (it as? ViewGroup)?.refreshProfileSettingsRow(resolver)
        }
    }

    private fun addRow(parent: LinearLayout, item: AccountBinding, onClick: () -> Unit) {
        // Inflated with attachToRoot false and added to the parent at the end of addRow.
        val row = LayoutInflater.from(parent.context).inflate(R.layout.lilith_sdk_account_binding_item, parent, false)
        item.loginType.bindView(row.findViewById<ImageView>(R.id.loginIcon), row.findViewById<TextView>(R.id.loginTitle))
        row.findViewById<TextView>(R.id.loginDesc).run {
            // Hidden for both null and empty descriptions.
            isVisible = !item.loginDesc.isNullOrEmpty()
            text = item.loginDesc
        }
        row.findViewById<TextView>(R.id.actionButton).run {
            // A bound row gets a disabled button with the linked label. The row's own click still
            // reaches onClick.
            isEnabled = !item.isBound
            setText(
                if (item.isBound) R.string.lilith_sdk_sp_uiless_swith_or_link_linked_label
                else R.string.lilith_park_sdk_uiless_bind_context,
            )
        }
        row.doOnClick { onClick() }
        parent.addView(row)
    }

    private companion object {
        val PGS = LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN
    }
}
