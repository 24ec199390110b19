/*
 * Exposes each view of the profile screen's layout as a read-only extension property on View, so
 * code holding an inflated view can write root.logoutButton instead of calling a lookup by hand.
 * Every getter passes its receiver, one R.id constant and the expected widget class to
 * KaceViewUtils.findViewById, and returns the result typed as that class. The properties have no
 * backing field and share no state, so each read runs the lookup again, and a caller that touches
 * one view many times may keep it in a local. Each property is named exactly after its R.id
 * constant, and its id, name and class must stay in step with the layout.
 */
package kotlinx.android.synthetic.main.lilith_sdk_profile_new.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.kanyun.kace.KaceViewUtils
import com.galnotra.sdk.account.ui.view.StatusChevronView
import com.galnotra.sdk.account.ui.view.TopFadingScrollView
import com.galnotra.sdk.account.ui.view.VipCardLayout
import com.galnotra.sdk.biz.account_ui.R

/**
 * The lookup gets the receiver together with the id, so the result depends on which view the
 * property is read from and not only on the id.
 */
val View.contentRoot: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.contentRoot, LinearLayout::class.java)
val View.contentFrame: FrameLayout get() = KaceViewUtils.findViewById(this, R.id.contentFrame, FrameLayout::class.java)
/**
 * The declared type and the class argument are written twice on every line and must agree. Both
 * scrollView and rightScroll use TopFadingScrollView, so code written against that class works for
 * either one.
 */
val View.scrollView: TopFadingScrollView get() = KaceViewUtils.findViewById(this, R.id.scrollView, TopFadingScrollView::class.java)
val View.panelContent: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.panelContent, LinearLayout::class.java)
/**
 * Typed as plain View, so callers get only View members such as visibility and click listeners
 * unless they cast. The divider properties further down are typed the same way.
 */
val View.titleBar: View get() = KaceViewUtils.findViewById(this, R.id.titleBar, View::class.java)
val View.singleColumnPanel: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.singleColumnPanel, LinearLayout::class.java)
val View.leftContentTop: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.leftContentTop, LinearLayout::class.java)
val View.profileCard: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.profileCard, LinearLayout::class.java)
val View.accountInfoRow: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.accountInfoRow, LinearLayout::class.java)
val View.accountInfoRowTitle: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.accountInfoRowTitle, LinearLayout::class.java)
/**
 * The underscore is kept because the property name copies the id name. Renaming the id in the
 * layout means renaming this property and every caller.
 */
val View.account_icon: AppCompatImageView get() = KaceViewUtils.findViewById(this, R.id.account_icon, AppCompatImageView::class.java)
val View.accountTextView: TextView get() = KaceViewUtils.findViewById(this, R.id.accountTextView, TextView::class.java)
/**
 * bindTag, identifiedTag and vipBenefitsTag all return StatusChevronView, so a helper written for
 * that class can drive any of the three.
 */
val View.bindTag: StatusChevronView get() = KaceViewUtils.findViewById(this, R.id.bindTag, StatusChevronView::class.java)
val View.accountMetaRow: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.accountMetaRow, LinearLayout::class.java)
/**
 * Returns AppCompatImageView. The class comes from the widget in the layout, not from the
 * property's name, so check the layout before changing it.
 */
val View.accountMetaLeadingSpacer: AppCompatImageView get() = KaceViewUtils.findViewById(this, R.id.accountMetaLeadingSpacer, AppCompatImageView::class.java)
val View.userIdTextView: TextView get() = KaceViewUtils.findViewById(this, R.id.userIdTextView, TextView::class.java)
/**
 * The name is short and generic. Because these extensions apply to every View, it resolves on any
 * View in a file that imports this package.
 */
val View.copy: AppCompatImageView get() = KaceViewUtils.findViewById(this, R.id.copy, AppCompatImageView::class.java)
val View.lastLoginTextView: TextView get() = KaceViewUtils.findViewById(this, R.id.lastLoginTextView, TextView::class.java)
val View.pwdRowDivider: View get() = KaceViewUtils.findViewById(this, R.id.pwdRowDivider, View::class.java)
val View.pwdRow: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.pwdRow, LinearLayout::class.java)
val View.pwdRowText: TextView get() = KaceViewUtils.findViewById(this, R.id.pwdRowText, TextView::class.java)
val View.pwdChevronView: ImageView get() = KaceViewUtils.findViewById(this, R.id.pwdChevronView, ImageView::class.java)
/**
 * Each divider has its own property, separate from the row listed next to it. Code that shows or
 * hides a row reaches the divider through that divider's own property.
 */
val View.verifyDivider: View get() = KaceViewUtils.findViewById(this, R.id.verifyDivider, View::class.java)
val View.verifyRow: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.verifyRow, LinearLayout::class.java)
val View.verifyRowText: TextView get() = KaceViewUtils.findViewById(this, R.id.verifyRowText, TextView::class.java)
val View.identifiedTag: StatusChevronView get() = KaceViewUtils.findViewById(this, R.id.identifiedTag, StatusChevronView::class.java)
/**
 * vipRow is a VipCardLayout. Its text group, description and tag below are each found by their own
 * id, not through vipRow.
 */
val View.vipRow: VipCardLayout get() = KaceViewUtils.findViewById(this, R.id.vipRow, VipCardLayout::class.java)
val View.vipTextGroup: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.vipTextGroup, LinearLayout::class.java)
val View.vipDescText: TextView get() = KaceViewUtils.findViewById(this, R.id.vipDescText, TextView::class.java)
val View.vipBenefitsTag: StatusChevronView get() = KaceViewUtils.findViewById(this, R.id.vipBenefitsTag, StatusChevronView::class.java)
val View.rightContent: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.rightContent, LinearLayout::class.java)
val View.bindingsSection: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.bindingsSection, LinearLayout::class.java)
/**
 * bindingsContainer and pgsBindingsContainer are separate lookups. Filling or clearing one leaves
 * the other as it is.
 */
val View.bindingsContainer: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.bindingsContainer, LinearLayout::class.java)
val View.pgsBindingsContainer: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.pgsBindingsContainer, LinearLayout::class.java)
val View.securitySection: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.securitySection, LinearLayout::class.java)
val View.localAccountsRow: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.localAccountsRow, LinearLayout::class.java)
val View.deviceManagementDivider: View get() = KaceViewUtils.findViewById(this, R.id.deviceManagementDivider, View::class.java)
val View.deviceManagementRow: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.deviceManagementRow, LinearLayout::class.java)
val View.deviceManagementRowText: TextView get() = KaceViewUtils.findViewById(this, R.id.deviceManagementRowText, TextView::class.java)
val View.deviceManagementChevron: ImageView get() = KaceViewUtils.findViewById(this, R.id.deviceManagementChevron, ImageView::class.java)
val View.agreementPayRowDivider: View get() = KaceViewUtils.findViewById(this, R.id.agreementPayRowDivider, View::class.java)
val View.agreementPayRow: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.agreementPayRow, LinearLayout::class.java)
val View.agreementPayTextContainer: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.agreementPayTextContainer, LinearLayout::class.java)
val View.agreementPayTitle: TextView get() = KaceViewUtils.findViewById(this, R.id.agreementPayTitle, TextView::class.java)
val View.agreementPayHint: TextView get() = KaceViewUtils.findViewById(this, R.id.agreementPayHint, TextView::class.java)
/**
 * Typed as android.widget.Switch. If the layout moves to another switch class, both the return
 * type and the class argument on this line must change with it.
 */
val View.agreementPaySwitch: Switch get() = KaceViewUtils.findViewById(this, R.id.agreementPaySwitch, Switch::class.java)
val View.settingsSection: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.settingsSection, LinearLayout::class.java)
val View.permissionsRow: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.permissionsRow, LinearLayout::class.java)
val View.contactSupportDivider: View get() = KaceViewUtils.findViewById(this, R.id.contactSupportDivider, View::class.java)
val View.contactSupportRow: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.contactSupportRow, LinearLayout::class.java)
val View.contactSupportRowText: TextView get() = KaceViewUtils.findViewById(this, R.id.contactSupportRowText, TextView::class.java)
val View.contactSupportChevron: ImageView get() = KaceViewUtils.findViewById(this, R.id.contactSupportChevron, ImageView::class.java)
val View.deleteAccountDivider: View get() = KaceViewUtils.findViewById(this, R.id.deleteAccountDivider, View::class.java)
val View.deleteAccountRow: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.deleteAccountRow, LinearLayout::class.java)
val View.deleteAccountRowText: TextView get() = KaceViewUtils.findViewById(this, R.id.deleteAccountRowText, TextView::class.java)
val View.deleteAccountChevron: ImageView get() = KaceViewUtils.findViewById(this, R.id.deleteAccountChevron, ImageView::class.java)
/**
 * leftContentBottom is declared here in the same way as leftContentTop further up. The two are
 * independent lookups, with no ordering between them.
 */
val View.leftContentBottom: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.leftContentBottom, LinearLayout::class.java)
/**
 * inlineSwitchAccountButton, logoutButton and switchAccountButton are TextView, not Button. Click
 * handling works through the View API, but Button-specific members are not reachable without a
 * cast.
 */
val View.inlineSwitchAccountButton: TextView get() = KaceViewUtils.findViewById(this, R.id.inlineSwitchAccountButton, TextView::class.java)
val View.logoutButton: TextView get() = KaceViewUtils.findViewById(this, R.id.logoutButton, TextView::class.java)
val View.footer: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.footer, LinearLayout::class.java)
val View.userAgreementLink: TextView get() = KaceViewUtils.findViewById(this, R.id.userAgreementLink, TextView::class.java)
val View.agreementLinksDivider: View get() = KaceViewUtils.findViewById(this, R.id.agreementLinksDivider, View::class.java)
val View.privacyPolicyLink: TextView get() = KaceViewUtils.findViewById(this, R.id.privacyPolicyLink, TextView::class.java)
val View.personalInfoLinkDivider: View get() = KaceViewUtils.findViewById(this, R.id.personalInfoLinkDivider, View::class.java)
val View.personalInfoLink: TextView get() = KaceViewUtils.findViewById(this, R.id.personalInfoLink, TextView::class.java)
/**
 * shareLinkAndChildProtect is a LinearLayout container. The two links and the divider after it are
 * still looked up by their own ids.
 */
val View.shareLinkAndChildProtect: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.shareLinkAndChildProtect, LinearLayout::class.java)
val View.thirdPartySharingLink: TextView get() = KaceViewUtils.findViewById(this, R.id.thirdPartySharingLink, TextView::class.java)
val View.shareLinksDivider: View get() = KaceViewUtils.findViewById(this, R.id.shareLinksDivider, View::class.java)
val View.childProtectionLink: TextView get() = KaceViewUtils.findViewById(this, R.id.childProtectionLink, TextView::class.java)
/**
 * versionTextView is a TextView like the footer links before it. Its text is not set here; any
 * caller that reads it gets back whatever the view currently holds.
 */
val View.versionTextView: TextView get() = KaceViewUtils.findViewById(this, R.id.versionTextView, TextView::class.java)
/**
 * The landscape containers are declared on View without condition, like every other property.
 * Reading one only finds a view when the receiver's layout actually contains that id.
 */
val View.landscapeRoot: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.landscapeRoot, LinearLayout::class.java)
val View.landscapeTitleHost: FrameLayout get() = KaceViewUtils.findViewById(this, R.id.landscapeTitleHost, FrameLayout::class.java)
val View.landscapeColumns: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.landscapeColumns, LinearLayout::class.java)
val View.leftPanel: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.leftPanel, LinearLayout::class.java)
/**
 * leftPanelSpacer is an android.widget.Space, so only View members apply to it; Space draws
 * nothing.
 */
val View.leftPanelSpacer: Space get() = KaceViewUtils.findViewById(this, R.id.leftPanelSpacer, Space::class.java)
/**
 * rightScroll shares the TopFadingScrollView class with scrollView but has a different id, so each
 * read returns its own view.
 */
val View.rightScroll: TopFadingScrollView get() = KaceViewUtils.findViewById(this, R.id.rightScroll, TopFadingScrollView::class.java)
val View.rightPanel: LinearLayout get() = KaceViewUtils.findViewById(this, R.id.rightPanel, LinearLayout::class.java)
/**
 * floatingBackButton is the only ImageButton here. Image-specific calls apply to it and not to the
 * TextView buttons.
 */
val View.floatingBackButton: ImageButton get() = KaceViewUtils.findViewById(this, R.id.floatingBackButton, ImageButton::class.java)
val View.bottomBar: FrameLayout get() = KaceViewUtils.findViewById(this, R.id.bottomBar, FrameLayout::class.java)
/**
 * switchAccountButton has a different id from inlineSwitchAccountButton. Setting a listener or
 * text on one does not affect the other.
 */
val View.switchAccountButton: TextView get() = KaceViewUtils.findViewById(this, R.id.switchAccountButton, TextView::class.java)
