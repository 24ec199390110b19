/*
 * Exposes each view of the profile layout as a typed property on Activity and Fragment hosts. For
 * each view id there is a private inline extension on AndroidExtensionsBase. That extension calls
 * findViewByIdCached with the host, the R.id constant and the expected view class. Two public
 * extensions then cast an Activity or a Fragment to AndroidExtensionsBase and read the private
 * property. The file keeps no state of its own: each read repeats the cast and the lookup, so any
 * reuse of found views comes from findViewByIdCached, and a host that does not implement
 * AndroidExtensionsBase fails at the cast on the first read.
 */
package kotlinx.android.synthetic.main.lilith_sdk_profile_new

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment

import com.kanyun.kace.AndroidExtensionsBase
import com.galnotra.sdk.account.ui.view.StatusChevronView
import com.galnotra.sdk.account.ui.view.TopFadingScrollView
import com.galnotra.sdk.account.ui.view.VipCardLayout
import com.galnotra.sdk.biz.account_ui.R

// Each view is looked up through the host's kace view cache; Activity and Fragment
// hosts are expected to implement AndroidExtensionsBase.

private inline val AndroidExtensionsBase.contentRoot
    get() = findViewByIdCached<LinearLayout>(this, R.id.contentRoot, LinearLayout::class.java)
/**
 * The `as` cast throws ClassCastException when the Activity does not implement
 * AndroidExtensionsBase. The private getter is inline, so its lookup body is copied into this
 * public getter, and the result type is whatever findViewByIdCached returns for a LinearLayout
 * type argument.
 */
val Activity.contentRoot get() = (this as AndroidExtensionsBase).contentRoot
/**
 * This takes the same path as the Activity variant. The lookup runs through the Fragment's own
 * AndroidExtensionsBase implementation, so the hierarchy that is searched, and when it can be
 * searched, are decided there and not in this file.
 */
val Fragment.contentRoot get() = (this as AndroidExtensionsBase).contentRoot

/**
 * Every private accessor has this shape. The generic argument sets the static type that callers
 * see, and the Class object is the value the lookup receives at run time, so the two must name the
 * same view class whenever one is edited.
 */
private inline val AndroidExtensionsBase.contentFrame
    get() = findViewByIdCached<FrameLayout>(this, R.id.contentFrame, FrameLayout::class.java)
/**
 * Worked example: reading activity.contentFrame becomes (activity as AndroidExtensionsBase), then
 * findViewByIdCached<FrameLayout>(that host, R.id.contentFrame, FrameLayout::class.java). Nothing
 * is stored between those two steps or after them.
 */
val Activity.contentFrame get() = (this as AndroidExtensionsBase).contentFrame
val Fragment.contentFrame get() = (this as AndroidExtensionsBase).contentFrame

/**
 * This accessor is typed as TopFadingScrollView, so callers can use that class's members without a
 * further cast. The rightScroll accessor further down uses the same class under a different id, so
 * the two scroll containers are reached through separate lookups.
 */
private inline val AndroidExtensionsBase.scrollView
    get() = findViewByIdCached<TopFadingScrollView>(this, R.id.scrollView, TopFadingScrollView::class.java)
val Activity.scrollView get() = (this as AndroidExtensionsBase).scrollView
val Fragment.scrollView get() = (this as AndroidExtensionsBase).scrollView

/**
 * Each private accessor is visible only in this file, so outside code reaches panelContent only
 * through the Activity and Fragment wrappers below. Those wrappers are the points to keep in step
 * when an id is renamed.
 */
private inline val AndroidExtensionsBase.panelContent
    get() = findViewByIdCached<LinearLayout>(this, R.id.panelContent, LinearLayout::class.java)
val Activity.panelContent get() = (this as AndroidExtensionsBase).panelContent
val Fragment.panelContent get() = (this as AndroidExtensionsBase).panelContent

/**
 * titleBar is looked up as plain View, so callers get only View members. A caller that needs a
 * subclass's API would have to cast the result itself, or this accessor's type argument and Class
 * argument would both have to change.
 */
private inline val AndroidExtensionsBase.titleBar
    get() = findViewByIdCached<View>(this, R.id.titleBar, View::class.java)
val Activity.titleBar get() = (this as AndroidExtensionsBase).titleBar
val Fragment.titleBar get() = (this as AndroidExtensionsBase).titleBar

/**
 * singleColumnPanel is a separate id from leftContentTop and rightContent below. Each getter looks
 * up only its own id, so reading one never consults the others.
 */
private inline val AndroidExtensionsBase.singleColumnPanel
    get() = findViewByIdCached<LinearLayout>(this, R.id.singleColumnPanel, LinearLayout::class.java)
val Activity.singleColumnPanel get() = (this as AndroidExtensionsBase).singleColumnPanel
val Fragment.singleColumnPanel get() = (this as AndroidExtensionsBase).singleColumnPanel

/**
 * Like every accessor here, this one is top-level in the layout's synthetic package. A caller must
 * import it by name, and same-named properties imported from another package would make the
 * reference ambiguous.
 */
private inline val AndroidExtensionsBase.leftContentTop
    get() = findViewByIdCached<LinearLayout>(this, R.id.leftContentTop, LinearLayout::class.java)
val Activity.leftContentTop get() = (this as AndroidExtensionsBase).leftContentTop
val Fragment.leftContentTop get() = (this as AndroidExtensionsBase).leftContentTop

/**
 * profileCard and the rows below it are all LinearLayout lookups, so the same pattern can be
 * copied for a new LinearLayout id. Only the R.id constant changes, in both the property name and
 * the call.
 */
private inline val AndroidExtensionsBase.profileCard
    get() = findViewByIdCached<LinearLayout>(this, R.id.profileCard, LinearLayout::class.java)
val Activity.profileCard get() = (this as AndroidExtensionsBase).profileCard
val Fragment.profileCard get() = (this as AndroidExtensionsBase).profileCard

private inline val AndroidExtensionsBase.accountInfoRow
    get() = findViewByIdCached<LinearLayout>(this, R.id.accountInfoRow, LinearLayout::class.java)
val Activity.accountInfoRow get() = (this as AndroidExtensionsBase).accountInfoRow
val Fragment.accountInfoRow get() = (this as AndroidExtensionsBase).accountInfoRow

/**
 * accountInfoRowTitle is a separate id from accountInfoRow, so the container row and its title
 * group are two lookups and two distinct views.
 */
private inline val AndroidExtensionsBase.accountInfoRowTitle
    get() = findViewByIdCached<LinearLayout>(this, R.id.accountInfoRowTitle, LinearLayout::class.java)
val Activity.accountInfoRowTitle get() = (this as AndroidExtensionsBase).accountInfoRowTitle
val Fragment.accountInfoRowTitle get() = (this as AndroidExtensionsBase).accountInfoRowTitle

/**
 * account_icon keeps its underscore form, unlike the camelCase names around it, and callers must
 * use it exactly as written. The property name and the R.id constant are tied only by this line,
 * so renaming one does not rename the other.
 */
private inline val AndroidExtensionsBase.account_icon
    get() = findViewByIdCached<AppCompatImageView>(this, R.id.account_icon, AppCompatImageView::class.java)
/**
 * The Activity and Fragment wrappers must stay in step with the private getter above. Adding a
 * third host type means adding a third wrapper with the same cast.
 */
val Activity.account_icon get() = (this as AndroidExtensionsBase).account_icon
val Fragment.account_icon get() = (this as AndroidExtensionsBase).account_icon

private inline val AndroidExtensionsBase.accountTextView
    get() = findViewByIdCached<TextView>(this, R.id.accountTextView, TextView::class.java)
val Activity.accountTextView get() = (this as AndroidExtensionsBase).accountTextView
val Fragment.accountTextView get() = (this as AndroidExtensionsBase).accountTextView

/**
 * bindTag uses StatusChevronView, as identifiedTag and vipBenefitsTag do further down. All three
 * lookups pass that same Class object.
 */
private inline val AndroidExtensionsBase.bindTag
    get() = findViewByIdCached<StatusChevronView>(this, R.id.bindTag, StatusChevronView::class.java)
val Activity.bindTag get() = (this as AndroidExtensionsBase).bindTag
val Fragment.bindTag get() = (this as AndroidExtensionsBase).bindTag

private inline val AndroidExtensionsBase.accountMetaRow
    get() = findViewByIdCached<LinearLayout>(this, R.id.accountMetaRow, LinearLayout::class.java)
val Activity.accountMetaRow get() = (this as AndroidExtensionsBase).accountMetaRow
val Fragment.accountMetaRow get() = (this as AndroidExtensionsBase).accountMetaRow

/**
 * accountMetaLeadingSpacer is looked up as AppCompatImageView, not Space. The lookup goes by the
 * class argument here, not by the name.
 */
private inline val AndroidExtensionsBase.accountMetaLeadingSpacer
    get() = findViewByIdCached<AppCompatImageView>(this, R.id.accountMetaLeadingSpacer, AppCompatImageView::class.java)
val Activity.accountMetaLeadingSpacer get() = (this as AndroidExtensionsBase).accountMetaLeadingSpacer
val Fragment.accountMetaLeadingSpacer get() = (this as AndroidExtensionsBase).accountMetaLeadingSpacer

/**
 * userIdTextView and lastLoginTextView are both TextView lookups in the meta row, each under its
 * own id.
 */
private inline val AndroidExtensionsBase.userIdTextView
    get() = findViewByIdCached<TextView>(this, R.id.userIdTextView, TextView::class.java)
val Activity.userIdTextView get() = (this as AndroidExtensionsBase).userIdTextView
val Fragment.userIdTextView get() = (this as AndroidExtensionsBase).userIdTextView

/**
 * In Kotlin a member with the same name wins over an extension. If a host subclass declares its
 * own property called copy, this accessor is hidden inside that class and must be reached through
 * the explicit AndroidExtensionsBase path.
 */
private inline val AndroidExtensionsBase.copy
    get() = findViewByIdCached<AppCompatImageView>(this, R.id.copy, AppCompatImageView::class.java)
/**
 * The same member-over-extension rule applies to the Activity wrapper. Its result is an
 * AppCompatImageView, typed as such for callers.
 */
val Activity.copy get() = (this as AndroidExtensionsBase).copy
val Fragment.copy get() = (this as AndroidExtensionsBase).copy

private inline val AndroidExtensionsBase.lastLoginTextView
    get() = findViewByIdCached<TextView>(this, R.id.lastLoginTextView, TextView::class.java)
val Activity.lastLoginTextView get() = (this as AndroidExtensionsBase).lastLoginTextView
val Fragment.lastLoginTextView get() = (this as AndroidExtensionsBase).lastLoginTextView

/**
 * pwdRowDivider is typed as plain View, which is enough for callers that only change visibility or
 * layout params.
 */
private inline val AndroidExtensionsBase.pwdRowDivider
    get() = findViewByIdCached<View>(this, R.id.pwdRowDivider, View::class.java)
val Activity.pwdRowDivider get() = (this as AndroidExtensionsBase).pwdRowDivider
val Fragment.pwdRowDivider get() = (this as AndroidExtensionsBase).pwdRowDivider

/**
 * The row, its text and its chevron have separate ids and separate accessors. Setting a listener
 * on pwdRow and text on pwdRowText therefore means two reads, each repeating the cast and the
 * lookup.
 */
private inline val AndroidExtensionsBase.pwdRow
    get() = findViewByIdCached<LinearLayout>(this, R.id.pwdRow, LinearLayout::class.java)
val Activity.pwdRow get() = (this as AndroidExtensionsBase).pwdRow
val Fragment.pwdRow get() = (this as AndroidExtensionsBase).pwdRow

private inline val AndroidExtensionsBase.pwdRowText
    get() = findViewByIdCached<TextView>(this, R.id.pwdRowText, TextView::class.java)
val Activity.pwdRowText get() = (this as AndroidExtensionsBase).pwdRowText
val Fragment.pwdRowText get() = (this as AndroidExtensionsBase).pwdRowText

/**
 * The chevron is looked up as ImageView, while the account icon and copy views above use
 * AppCompatImageView. The class argument must match the one used for each id.
 */
private inline val AndroidExtensionsBase.pwdChevronView
    get() = findViewByIdCached<ImageView>(this, R.id.pwdChevronView, ImageView::class.java)
val Activity.pwdChevronView get() = (this as AndroidExtensionsBase).pwdChevronView
val Fragment.pwdChevronView get() = (this as AndroidExtensionsBase).pwdChevronView

/**
 * verifyDivider follows the same View-typed divider pattern as pwdRowDivider, under its own id.
 */
private inline val AndroidExtensionsBase.verifyDivider
    get() = findViewByIdCached<View>(this, R.id.verifyDivider, View::class.java)
val Activity.verifyDivider get() = (this as AndroidExtensionsBase).verifyDivider
val Fragment.verifyDivider get() = (this as AndroidExtensionsBase).verifyDivider

private inline val AndroidExtensionsBase.verifyRow
    get() = findViewByIdCached<LinearLayout>(this, R.id.verifyRow, LinearLayout::class.java)
val Activity.verifyRow get() = (this as AndroidExtensionsBase).verifyRow
val Fragment.verifyRow get() = (this as AndroidExtensionsBase).verifyRow

/**
 * verifyRowText is the TextView inside verifyRow. identifiedTag below is a separate
 * StatusChevronView lookup, not a child reached through this accessor.
 */
private inline val AndroidExtensionsBase.verifyRowText
    get() = findViewByIdCached<TextView>(this, R.id.verifyRowText, TextView::class.java)
val Activity.verifyRowText get() = (this as AndroidExtensionsBase).verifyRowText
val Fragment.verifyRowText get() = (this as AndroidExtensionsBase).verifyRowText

/**
 * identifiedTag passes StatusChevronView::class.java, the same class as bindTag, so both tags
 * share one static type for callers.
 */
private inline val AndroidExtensionsBase.identifiedTag
    get() = findViewByIdCached<StatusChevronView>(this, R.id.identifiedTag, StatusChevronView::class.java)
val Activity.identifiedTag get() = (this as AndroidExtensionsBase).identifiedTag
val Fragment.identifiedTag get() = (this as AndroidExtensionsBase).identifiedTag

/**
 * vipRow is typed as VipCardLayout. Callers reach that class's own members through this property
 * without casting.
 */
private inline val AndroidExtensionsBase.vipRow
    get() = findViewByIdCached<VipCardLayout>(this, R.id.vipRow, VipCardLayout::class.java)
val Activity.vipRow get() = (this as AndroidExtensionsBase).vipRow
val Fragment.vipRow get() = (this as AndroidExtensionsBase).vipRow

/**
 * vipTextGroup, vipDescText and vipBenefitsTag are each separate lookups. None of them is found
 * through vipRow's result.
 */
private inline val AndroidExtensionsBase.vipTextGroup
    get() = findViewByIdCached<LinearLayout>(this, R.id.vipTextGroup, LinearLayout::class.java)
val Activity.vipTextGroup get() = (this as AndroidExtensionsBase).vipTextGroup
val Fragment.vipTextGroup get() = (this as AndroidExtensionsBase).vipTextGroup

private inline val AndroidExtensionsBase.vipDescText
    get() = findViewByIdCached<TextView>(this, R.id.vipDescText, TextView::class.java)
val Activity.vipDescText get() = (this as AndroidExtensionsBase).vipDescText
val Fragment.vipDescText get() = (this as AndroidExtensionsBase).vipDescText

private inline val AndroidExtensionsBase.vipBenefitsTag
    get() = findViewByIdCached<StatusChevronView>(this, R.id.vipBenefitsTag, StatusChevronView::class.java)
val Activity.vipBenefitsTag get() = (this as AndroidExtensionsBase).vipBenefitsTag
val Fragment.vipBenefitsTag get() = (this as AndroidExtensionsBase).vipBenefitsTag

/**
 * rightContent is a different id from rightPanel and rightScroll further down, and each of the
 * three is looked up on its own.
 */
private inline val AndroidExtensionsBase.rightContent
    get() = findViewByIdCached<LinearLayout>(this, R.id.rightContent, LinearLayout::class.java)
val Activity.rightContent get() = (this as AndroidExtensionsBase).rightContent
val Fragment.rightContent get() = (this as AndroidExtensionsBase).rightContent

/**
 * bindingsSection wraps the two binding containers that follow. Reading this accessor does not
 * give typed access to them, so each container has its own property.
 */
private inline val AndroidExtensionsBase.bindingsSection
    get() = findViewByIdCached<LinearLayout>(this, R.id.bindingsSection, LinearLayout::class.java)
val Activity.bindingsSection get() = (this as AndroidExtensionsBase).bindingsSection
val Fragment.bindingsSection get() = (this as AndroidExtensionsBase).bindingsSection

private inline val AndroidExtensionsBase.bindingsContainer
    get() = findViewByIdCached<LinearLayout>(this, R.id.bindingsContainer, LinearLayout::class.java)
val Activity.bindingsContainer get() = (this as AndroidExtensionsBase).bindingsContainer
val Fragment.bindingsContainer get() = (this as AndroidExtensionsBase).bindingsContainer

/**
 * This accessor is looked up the same way as bindingsContainer but under its own id, so the two
 * containers are distinct views even though both are typed LinearLayout.
 */
private inline val AndroidExtensionsBase.pgsBindingsContainer
    get() = findViewByIdCached<LinearLayout>(this, R.id.pgsBindingsContainer, LinearLayout::class.java)
val Activity.pgsBindingsContainer get() = (this as AndroidExtensionsBase).pgsBindingsContainer
val Fragment.pgsBindingsContainer get() = (this as AndroidExtensionsBase).pgsBindingsContainer

/**
 * securitySection, settingsSection and the rows under them all follow the LinearLayout accessor
 * pattern.
 */
private inline val AndroidExtensionsBase.securitySection
    get() = findViewByIdCached<LinearLayout>(this, R.id.securitySection, LinearLayout::class.java)
val Activity.securitySection get() = (this as AndroidExtensionsBase).securitySection
val Fragment.securitySection get() = (this as AndroidExtensionsBase).securitySection

/**
 * localAccountsRow has only a row accessor here, with no text or chevron accessors, unlike the
 * device management, contact support and delete account rows.
 */
private inline val AndroidExtensionsBase.localAccountsRow
    get() = findViewByIdCached<LinearLayout>(this, R.id.localAccountsRow, LinearLayout::class.java)
val Activity.localAccountsRow get() = (this as AndroidExtensionsBase).localAccountsRow
val Fragment.localAccountsRow get() = (this as AndroidExtensionsBase).localAccountsRow

/**
 * This is a View-typed divider accessor, like the other dividers in this file.
 */
private inline val AndroidExtensionsBase.deviceManagementDivider
    get() = findViewByIdCached<View>(this, R.id.deviceManagementDivider, View::class.java)
val Activity.deviceManagementDivider get() = (this as AndroidExtensionsBase).deviceManagementDivider
val Fragment.deviceManagementDivider get() = (this as AndroidExtensionsBase).deviceManagementDivider

/**
 * deviceManagementRow, deviceManagementRowText and deviceManagementChevron are three lookups under
 * three ids. Renaming one id in the layout requires changing only its own accessor.
 */
private inline val AndroidExtensionsBase.deviceManagementRow
    get() = findViewByIdCached<LinearLayout>(this, R.id.deviceManagementRow, LinearLayout::class.java)
val Activity.deviceManagementRow get() = (this as AndroidExtensionsBase).deviceManagementRow
val Fragment.deviceManagementRow get() = (this as AndroidExtensionsBase).deviceManagementRow

private inline val AndroidExtensionsBase.deviceManagementRowText
    get() = findViewByIdCached<TextView>(this, R.id.deviceManagementRowText, TextView::class.java)
val Activity.deviceManagementRowText get() = (this as AndroidExtensionsBase).deviceManagementRowText
val Fragment.deviceManagementRowText get() = (this as AndroidExtensionsBase).deviceManagementRowText

private inline val AndroidExtensionsBase.deviceManagementChevron
    get() = findViewByIdCached<ImageView>(this, R.id.deviceManagementChevron, ImageView::class.java)
val Activity.deviceManagementChevron get() = (this as AndroidExtensionsBase).deviceManagementChevron
val Fragment.deviceManagementChevron get() = (this as AndroidExtensionsBase).deviceManagementChevron

/**
 * agreementPayRowDivider is a plain View accessor, looked up under its own id.
 */
private inline val AndroidExtensionsBase.agreementPayRowDivider
    get() = findViewByIdCached<View>(this, R.id.agreementPayRowDivider, View::class.java)
val Activity.agreementPayRowDivider get() = (this as AndroidExtensionsBase).agreementPayRowDivider
val Fragment.agreementPayRowDivider get() = (this as AndroidExtensionsBase).agreementPayRowDivider

private inline val AndroidExtensionsBase.agreementPayRow
    get() = findViewByIdCached<LinearLayout>(this, R.id.agreementPayRow, LinearLayout::class.java)
val Activity.agreementPayRow get() = (this as AndroidExtensionsBase).agreementPayRow
val Fragment.agreementPayRow get() = (this as AndroidExtensionsBase).agreementPayRow

/**
 * agreementPayTextContainer holds the title and hint below, but each of those has its own lookup
 * here rather than being found through this container.
 */
private inline val AndroidExtensionsBase.agreementPayTextContainer
    get() = findViewByIdCached<LinearLayout>(this, R.id.agreementPayTextContainer, LinearLayout::class.java)
val Activity.agreementPayTextContainer get() = (this as AndroidExtensionsBase).agreementPayTextContainer
val Fragment.agreementPayTextContainer get() = (this as AndroidExtensionsBase).agreementPayTextContainer

private inline val AndroidExtensionsBase.agreementPayTitle
    get() = findViewByIdCached<TextView>(this, R.id.agreementPayTitle, TextView::class.java)
val Activity.agreementPayTitle get() = (this as AndroidExtensionsBase).agreementPayTitle
val Fragment.agreementPayTitle get() = (this as AndroidExtensionsBase).agreementPayTitle

private inline val AndroidExtensionsBase.agreementPayHint
    get() = findViewByIdCached<TextView>(this, R.id.agreementPayHint, TextView::class.java)
val Activity.agreementPayHint get() = (this as AndroidExtensionsBase).agreementPayHint
val Fragment.agreementPayHint get() = (this as AndroidExtensionsBase).agreementPayHint

/**
 * agreementPaySwitch is typed as the framework android.widget.Switch imported above, so callers
 * see its checked-state API directly. The type argument and the Class argument must both stay
 * Switch.
 */
private inline val AndroidExtensionsBase.agreementPaySwitch
    get() = findViewByIdCached<Switch>(this, R.id.agreementPaySwitch, Switch::class.java)
val Activity.agreementPaySwitch get() = (this as AndroidExtensionsBase).agreementPaySwitch
val Fragment.agreementPaySwitch get() = (this as AndroidExtensionsBase).agreementPaySwitch

private inline val AndroidExtensionsBase.settingsSection
    get() = findViewByIdCached<LinearLayout>(this, R.id.settingsSection, LinearLayout::class.java)
val Activity.settingsSection get() = (this as AndroidExtensionsBase).settingsSection
val Fragment.settingsSection get() = (this as AndroidExtensionsBase).settingsSection

/**
 * permissionsRow, like localAccountsRow, has only a row accessor and no separate text or chevron
 * properties.
 */
private inline val AndroidExtensionsBase.permissionsRow
    get() = findViewByIdCached<LinearLayout>(this, R.id.permissionsRow, LinearLayout::class.java)
val Activity.permissionsRow get() = (this as AndroidExtensionsBase).permissionsRow
val Fragment.permissionsRow get() = (this as AndroidExtensionsBase).permissionsRow

private inline val AndroidExtensionsBase.contactSupportDivider
    get() = findViewByIdCached<View>(this, R.id.contactSupportDivider, View::class.java)
val Activity.contactSupportDivider get() = (this as AndroidExtensionsBase).contactSupportDivider
val Fragment.contactSupportDivider get() = (this as AndroidExtensionsBase).contactSupportDivider

/**
 * contactSupportRow follows the three-part pattern with its row, text and chevron, each reached
 * through its own id.
 */
private inline val AndroidExtensionsBase.contactSupportRow
    get() = findViewByIdCached<LinearLayout>(this, R.id.contactSupportRow, LinearLayout::class.java)
val Activity.contactSupportRow get() = (this as AndroidExtensionsBase).contactSupportRow
val Fragment.contactSupportRow get() = (this as AndroidExtensionsBase).contactSupportRow

private inline val AndroidExtensionsBase.contactSupportRowText
    get() = findViewByIdCached<TextView>(this, R.id.contactSupportRowText, TextView::class.java)
val Activity.contactSupportRowText get() = (this as AndroidExtensionsBase).contactSupportRowText
val Fragment.contactSupportRowText get() = (this as AndroidExtensionsBase).contactSupportRowText

private inline val AndroidExtensionsBase.contactSupportChevron
    get() = findViewByIdCached<ImageView>(this, R.id.contactSupportChevron, ImageView::class.java)
val Activity.contactSupportChevron get() = (this as AndroidExtensionsBase).contactSupportChevron
val Fragment.contactSupportChevron get() = (this as AndroidExtensionsBase).contactSupportChevron

private inline val AndroidExtensionsBase.deleteAccountDivider
    get() = findViewByIdCached<View>(this, R.id.deleteAccountDivider, View::class.java)
val Activity.deleteAccountDivider get() = (this as AndroidExtensionsBase).deleteAccountDivider
val Fragment.deleteAccountDivider get() = (this as AndroidExtensionsBase).deleteAccountDivider

/**
 * deleteAccountRow also follows the three-part pattern, and deleteAccountDivider above is its
 * matching View-typed divider.
 */
private inline val AndroidExtensionsBase.deleteAccountRow
    get() = findViewByIdCached<LinearLayout>(this, R.id.deleteAccountRow, LinearLayout::class.java)
val Activity.deleteAccountRow get() = (this as AndroidExtensionsBase).deleteAccountRow
val Fragment.deleteAccountRow get() = (this as AndroidExtensionsBase).deleteAccountRow

private inline val AndroidExtensionsBase.deleteAccountRowText
    get() = findViewByIdCached<TextView>(this, R.id.deleteAccountRowText, TextView::class.java)
val Activity.deleteAccountRowText get() = (this as AndroidExtensionsBase).deleteAccountRowText
val Fragment.deleteAccountRowText get() = (this as AndroidExtensionsBase).deleteAccountRowText

private inline val AndroidExtensionsBase.deleteAccountChevron
    get() = findViewByIdCached<ImageView>(this, R.id.deleteAccountChevron, ImageView::class.java)
val Activity.deleteAccountChevron get() = (this as AndroidExtensionsBase).deleteAccountChevron
val Fragment.deleteAccountChevron get() = (this as AndroidExtensionsBase).deleteAccountChevron

/**
 * leftContentBottom is a separate id from leftContentTop, and each is looked up only when its own
 * property is read.
 */
private inline val AndroidExtensionsBase.leftContentBottom
    get() = findViewByIdCached<LinearLayout>(this, R.id.leftContentBottom, LinearLayout::class.java)
val Activity.leftContentBottom get() = (this as AndroidExtensionsBase).leftContentBottom
val Fragment.leftContentBottom get() = (this as AndroidExtensionsBase).leftContentBottom

/**
 * inlineSwitchAccountButton and switchAccountButton at the end of this file are different ids,
 * both typed TextView. Code that handles both must read both accessors.
 */
private inline val AndroidExtensionsBase.inlineSwitchAccountButton
    get() = findViewByIdCached<TextView>(this, R.id.inlineSwitchAccountButton, TextView::class.java)
val Activity.inlineSwitchAccountButton get() = (this as AndroidExtensionsBase).inlineSwitchAccountButton
val Fragment.inlineSwitchAccountButton get() = (this as AndroidExtensionsBase).inlineSwitchAccountButton

/**
 * logoutButton is a TextView lookup, so callers set click handling on a TextView, not on a Button
 * type.
 */
private inline val AndroidExtensionsBase.logoutButton
    get() = findViewByIdCached<TextView>(this, R.id.logoutButton, TextView::class.java)
val Activity.logoutButton get() = (this as AndroidExtensionsBase).logoutButton
val Fragment.logoutButton get() = (this as AndroidExtensionsBase).logoutButton

/**
 * footer groups the agreement and policy links below, and each link and divider inside it has its
 * own accessor.
 */
private inline val AndroidExtensionsBase.footer
    get() = findViewByIdCached<LinearLayout>(this, R.id.footer, LinearLayout::class.java)
val Activity.footer get() = (this as AndroidExtensionsBase).footer
val Fragment.footer get() = (this as AndroidExtensionsBase).footer

private inline val AndroidExtensionsBase.userAgreementLink
    get() = findViewByIdCached<TextView>(this, R.id.userAgreementLink, TextView::class.java)
val Activity.userAgreementLink get() = (this as AndroidExtensionsBase).userAgreementLink
val Fragment.userAgreementLink get() = (this as AndroidExtensionsBase).userAgreementLink

/**
 * agreementLinksDivider, personalInfoLinkDivider and shareLinksDivider are all View-typed and
 * looked up independently, one per id.
 */
private inline val AndroidExtensionsBase.agreementLinksDivider
    get() = findViewByIdCached<View>(this, R.id.agreementLinksDivider, View::class.java)
val Activity.agreementLinksDivider get() = (this as AndroidExtensionsBase).agreementLinksDivider
val Fragment.agreementLinksDivider get() = (this as AndroidExtensionsBase).agreementLinksDivider

private inline val AndroidExtensionsBase.privacyPolicyLink
    get() = findViewByIdCached<TextView>(this, R.id.privacyPolicyLink, TextView::class.java)
val Activity.privacyPolicyLink get() = (this as AndroidExtensionsBase).privacyPolicyLink
val Fragment.privacyPolicyLink get() = (this as AndroidExtensionsBase).privacyPolicyLink

private inline val AndroidExtensionsBase.personalInfoLinkDivider
    get() = findViewByIdCached<View>(this, R.id.personalInfoLinkDivider, View::class.java)
val Activity.personalInfoLinkDivider get() = (this as AndroidExtensionsBase).personalInfoLinkDivider
val Fragment.personalInfoLinkDivider get() = (this as AndroidExtensionsBase).personalInfoLinkDivider

private inline val AndroidExtensionsBase.personalInfoLink
    get() = findViewByIdCached<TextView>(this, R.id.personalInfoLink, TextView::class.java)
val Activity.personalInfoLink get() = (this as AndroidExtensionsBase).personalInfoLink
val Fragment.personalInfoLink get() = (this as AndroidExtensionsBase).personalInfoLink

/**
 * shareLinkAndChildProtect is the LinearLayout that holds thirdPartySharingLink, shareLinksDivider
 * and childProtectionLink, which are reached through their own accessors.
 */
private inline val AndroidExtensionsBase.shareLinkAndChildProtect
    get() = findViewByIdCached<LinearLayout>(this, R.id.shareLinkAndChildProtect, LinearLayout::class.java)
val Activity.shareLinkAndChildProtect get() = (this as AndroidExtensionsBase).shareLinkAndChildProtect
val Fragment.shareLinkAndChildProtect get() = (this as AndroidExtensionsBase).shareLinkAndChildProtect

private inline val AndroidExtensionsBase.thirdPartySharingLink
    get() = findViewByIdCached<TextView>(this, R.id.thirdPartySharingLink, TextView::class.java)
val Activity.thirdPartySharingLink get() = (this as AndroidExtensionsBase).thirdPartySharingLink
val Fragment.thirdPartySharingLink get() = (this as AndroidExtensionsBase).thirdPartySharingLink

private inline val AndroidExtensionsBase.shareLinksDivider
    get() = findViewByIdCached<View>(this, R.id.shareLinksDivider, View::class.java)
val Activity.shareLinksDivider get() = (this as AndroidExtensionsBase).shareLinksDivider
val Fragment.shareLinksDivider get() = (this as AndroidExtensionsBase).shareLinksDivider

private inline val AndroidExtensionsBase.childProtectionLink
    get() = findViewByIdCached<TextView>(this, R.id.childProtectionLink, TextView::class.java)
val Activity.childProtectionLink get() = (this as AndroidExtensionsBase).childProtectionLink
val Fragment.childProtectionLink get() = (this as AndroidExtensionsBase).childProtectionLink

/**
 * versionTextView is a TextView lookup, and whatever text it shows is set by callers, not here.
 */
private inline val AndroidExtensionsBase.versionTextView
    get() = findViewByIdCached<TextView>(this, R.id.versionTextView, TextView::class.java)
val Activity.versionTextView get() = (this as AndroidExtensionsBase).versionTextView
val Fragment.versionTextView get() = (this as AndroidExtensionsBase).versionTextView

/**
 * contentRoot and landscapeRoot are separate ids. Nothing in this file chooses between them, so
 * callers decide which accessor to read.
 */
private inline val AndroidExtensionsBase.landscapeRoot
    get() = findViewByIdCached<LinearLayout>(this, R.id.landscapeRoot, LinearLayout::class.java)
val Activity.landscapeRoot get() = (this as AndroidExtensionsBase).landscapeRoot
val Fragment.landscapeRoot get() = (this as AndroidExtensionsBase).landscapeRoot

/**
 * landscapeTitleHost is typed FrameLayout, matching contentFrame's type but under a different id.
 */
private inline val AndroidExtensionsBase.landscapeTitleHost
    get() = findViewByIdCached<FrameLayout>(this, R.id.landscapeTitleHost, FrameLayout::class.java)
val Activity.landscapeTitleHost get() = (this as AndroidExtensionsBase).landscapeTitleHost
val Fragment.landscapeTitleHost get() = (this as AndroidExtensionsBase).landscapeTitleHost

/**
 * landscapeColumns holds leftPanel and rightScroll, each looked up under its own id.
 */
private inline val AndroidExtensionsBase.landscapeColumns
    get() = findViewByIdCached<LinearLayout>(this, R.id.landscapeColumns, LinearLayout::class.java)
val Activity.landscapeColumns get() = (this as AndroidExtensionsBase).landscapeColumns
val Fragment.landscapeColumns get() = (this as AndroidExtensionsBase).landscapeColumns

private inline val AndroidExtensionsBase.leftPanel
    get() = findViewByIdCached<LinearLayout>(this, R.id.leftPanel, LinearLayout::class.java)
val Activity.leftPanel get() = (this as AndroidExtensionsBase).leftPanel
val Fragment.leftPanel get() = (this as AndroidExtensionsBase).leftPanel

/**
 * leftPanelSpacer is the only accessor here typed as android.widget.Space.
 */
private inline val AndroidExtensionsBase.leftPanelSpacer
    get() = findViewByIdCached<Space>(this, R.id.leftPanelSpacer, Space::class.java)
val Activity.leftPanelSpacer get() = (this as AndroidExtensionsBase).leftPanelSpacer
val Fragment.leftPanelSpacer get() = (this as AndroidExtensionsBase).leftPanelSpacer

/**
 * rightScroll uses TopFadingScrollView, the same class as scrollView, so both scroll containers
 * have one static type.
 */
private inline val AndroidExtensionsBase.rightScroll
    get() = findViewByIdCached<TopFadingScrollView>(this, R.id.rightScroll, TopFadingScrollView::class.java)
val Activity.rightScroll get() = (this as AndroidExtensionsBase).rightScroll
val Fragment.rightScroll get() = (this as AndroidExtensionsBase).rightScroll

/**
 * rightPanel is a LinearLayout lookup separate from rightContent and rightScroll.
 */
private inline val AndroidExtensionsBase.rightPanel
    get() = findViewByIdCached<LinearLayout>(this, R.id.rightPanel, LinearLayout::class.java)
val Activity.rightPanel get() = (this as AndroidExtensionsBase).rightPanel
val Fragment.rightPanel get() = (this as AndroidExtensionsBase).rightPanel

/**
 * floatingBackButton is the only ImageButton accessor. Callers get ImageButton members without a
 * cast.
 */
private inline val AndroidExtensionsBase.floatingBackButton
    get() = findViewByIdCached<ImageButton>(this, R.id.floatingBackButton, ImageButton::class.java)
val Activity.floatingBackButton get() = (this as AndroidExtensionsBase).floatingBackButton
val Fragment.floatingBackButton get() = (this as AndroidExtensionsBase).floatingBackButton

/**
 * bottomBar is a FrameLayout lookup under its own id.
 */
private inline val AndroidExtensionsBase.bottomBar
    get() = findViewByIdCached<FrameLayout>(this, R.id.bottomBar, FrameLayout::class.java)
val Activity.bottomBar get() = (this as AndroidExtensionsBase).bottomBar
val Fragment.bottomBar get() = (this as AndroidExtensionsBase).bottomBar

/**
 * switchAccountButton is a separate lookup from inlineSwitchAccountButton. Like every accessor, it
 * casts the host on each read and throws ClassCastException if the host does not implement
 * AndroidExtensionsBase.
 */
private inline val AndroidExtensionsBase.switchAccountButton
    get() = findViewByIdCached<TextView>(this, R.id.switchAccountButton, TextView::class.java)
val Activity.switchAccountButton get() = (this as AndroidExtensionsBase).switchAccountButton
val Fragment.switchAccountButton get() = (this as AndroidExtensionsBase).switchAccountButton
