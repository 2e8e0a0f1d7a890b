/*
 * Models one linked-organization entry in the home-page account switcher and decides which single
 * action button it offers. An item starts from a favorited phonebook entry, an active link, a
 * failed link or a bare organization. Later links for the same organization are folded in through
 * applyActiveLink or applyFailedLink, which fill missing fields and collect user ids. Sign-up
 * state is loaded only for failed links and needs orgId to be resolved first. getSecondaryAction
 * then picks a launch, sign-up, community-linked or logout action, using labels set by the
 * constructors or updateAccountLabel.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.auxiliary.TabColorHelper
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.ViewPagerViewHolder
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action

/**
 * Serves as a view-pager page and as a feed action provider; only the secondary action slot ever
 * returns an action.
 */
class LinkedAccountItem: ViewPagerViewHolder.ViewPagerItem, FeedActionButtonsControl.ActionProvider
{
    var active: Boolean = false
        private set
    var name: String? = null
        private set
    // Id used to match favorites and pending notifications. It is separate from organizationId,
    // which comes from the linked organization itself.
    var orgId: String? = null
        private set
    var organization: LinkedOrganization? = null
        private set
    var userIds: ArrayList<String> = ArrayList()
        private set
    var imageUrl: String? = null
        private set
    var rawKey: String? = null
        private set
    // True only when a failed link is sign-up eligible and the reference API says its matching
    // pending notification can start the sign-up workflow.
    private var canSignUp: Boolean = false
    private var organizationId: String? = null
    private var organizationName: String? = null
    private var canLogout: Boolean = false
    private var logoutLabel: String? = null
    private var accountLabel: String? = null
    private var signUpLabel: String? = null
    var failed: Boolean = false
        private set
    private var signUpEligible: Boolean = false
    var payviderPayer: Boolean = false
        private set

    /**
     * Getters
     */

    val displayName: String?
        get() {
            // Uses the payer display name only when the item or its organization is a payer and
            // the organization has such a name; otherwise, or if that name is null, it falls back
            // to organizationName.
            var displayName: String? = null
            if ((payviderPayer || (organization?.isPayviderPayer()?: false)) && (organization?.hasPayerDisplayName()?: false)) {
                displayName = organization?.getPayerDisplayName()!!
            }
            if (displayName == null) {
                displayName = organizationName
            }
            return displayName
        }

    val launchOrgId: String?
        get() {
            // Follows the first branches of getSecondaryAction. A non-failed item with an
            // organizationId launches that id. A failed item that is eligible but cannot sign up
            // gives null even when orgId is set; for example, failed=true, canSignUp=false and
            // signUpEligible=true returns null. Otherwise orgId is used if it is not blank.
            return if (!StringUtils.isBlank(organizationId) && !failed) {
                organizationId
            } else if (failed && !canSignUp && signUpEligible) {
                null
            } else if (!StringUtils.isBlank(orgId)) {
                orgId
            } else {
                null
            }
        }

    val isPayer: Boolean
        get() = (organization?.isPayviderPayer()?: false) || payviderPayer

    val hasSignUpOption: Boolean
        get() = canSignUp || signUpEligible

    /**
     * Intialization
     */
    companion object {
        /**
         * Finds the pending notification whose subtitle equals the organization's name, then tries
         * its alternate name, and returns that notification's orgId. Returns null when the
         * reference API or its list is missing, or when nothing matches.
         */
        fun resolveOrgId(org: LinkedOrganization): String? {
            val referenceApi = ComponentAPIProvider.getProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            val items = referenceApi?.pendingNotifications ?: return null
            val entry = items.firstOrNull { it.subtitle == org.getName() }?: items.firstOrNull {
                it.subtitle == org.getAlternateName()
            }
            return entry?.orgId
        }
    }

    // Orgs we've never visited can only be logged out of.
    constructor(favoriteOrg: IPEPhonebookEntry, context: Context) {
        // Leaves organization null, so this item cannot be passed to the copy constructor, and the
        // group's sorter ranks it behind favorites that have an organization. canLogout is set
        // only here.
        orgId = favoriteOrg.orgId
        name = favoriteOrg.subtitle
        organizationId = null
        organizationName = favoriteOrg.myChartBrandName
        canLogout = true
        logoutLabel = context.resources.getString(R.string.wp_switch_accounts_go_to_login)
        accountLabel = null
        active = false
        rawKey = favoriteOrg.name
        failed = false
    }

    // Copy constructor
    constructor(copy: LinkedAccountItem): this(copy.organization!!, null) {
        // Requires copy.organization to be non-null because of the !! in the delegation. userIds
        // afterwards refers to the same list as the original, so an id added to either shows up in
        // both.
        orgId = copy.orgId
        name = copy.name
        organizationId = copy.organizationId
        organizationName = copy.organizationName
        logoutLabel = copy.logoutLabel
        accountLabel = copy.accountLabel
        signUpLabel = copy.signUpLabel
        active = copy.active
        imageUrl = copy.imageUrl
        rawKey = copy.rawKey
        userIds = copy.userIds
        failed = copy.failed
        canSignUp = copy.canSignUp
        signUpEligible = copy.signUpEligible
        payviderPayer = copy.payviderPayer
    }

    // Active item
    constructor(activeLink: ActiveLink, userId: String?): this(activeLink.getOrganization(), userId) {
        // active comes from the link, so an inactive link still yields a non-failed item.
        active = activeLink.isActive()
        failed = false
    }

    // Failed item
    constructor(context: Context, failedLink: FailedLink, userId: String?): this(failedLink.getOrganization(), userId) {
        active = false
        failed = true
        // Must run after the delegated constructor, because it matches pending notifications by
        // the orgId resolved there.
        loadSignUpState(context, failedLink)
    }

    // LinkedOrganization item
    constructor(organization: LinkedOrganization, userId: String?): super() {
        this.organization = organization
        this.name = organization.getName()
        organizationId = organization.getOrganizationID()
        organizationName = organization.getOrganizationName()
        imageUrl = organization.getImageURL()
        // A null userId adds nothing and leaves userIds empty, which updateAccountLabel turns into
        // an empty label.
        if (userId != null) {
            userIds.add(userId)
        }
        orgId = resolveOrgId(organization)
    }

    // Fills only fields that are still null, so the first link seen keeps its image, name, id and
    // organization. organizationName is the exception and always takes the latest organization's
    // value. Each user id is added only once.
    private fun mergeOrganization(organization: LinkedOrganization, userId: String?) {
        if (imageUrl == null) {
            imageUrl = organization.getImageURL()
        }
        if (name == null) {
            name = organization.getName()
        }
        if (organizationId == null) {
            organizationId = organization.getOrganizationID()
        }
        if (this.organization == null) {
            this.organization = organization
        }
        if (userId != null && !userIds.contains(userId)) {
            userIds.add(userId)
        }
        organizationName = organization.getOrganizationName()
    }
    /**
     * Active and Failed state handling
     */
    private fun loadSignUpState(context: Context, link: FailedLink) {
        signUpLabel = context.resources.getString(R.string.wp_switch_accounts_go_to_sign_up)
        signUpEligible = link.isSignUpEligible()
        // canSignUp is reset to false on every call. It is raised only when the reference API
        // finds a pending notification with this item's orgId that can launch the sign-up
        // workflow; a missing API or list leaves it false.
        if (!signUpEligible) {
            canSignUp = false
            return
        } else {
            canSignUp = false
        }
        val referenceApi = ComponentAPIProvider.getProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)?: return
        val items = referenceApi.pendingNotifications?: return
        items.firstOrNull { it.orgId == orgId }?.let {
            if (referenceApi.canLaunchSignUpWorkflow(it)) {
                canSignUp = true
            }
        }
    }

    fun resolvePerson(person: IPEPerson?): IPEPerson? {
        // Keeps the given person only if one of this item's user ids is theirs; a null or unlinked
        // person falls back to the current user context's user.
        return if (userIds.contains(person?.identifier)) {
            person
        } else {
            TabColorHelper.getUserContext()?.user as IPEPerson?
        }
    }

    fun asPayviderPayer(): LinkedAccountItem {
        // Makes the payer twin of an organization; the original item keeps its payer flag
        // unchanged.
        val copy = LinkedAccountItem(this)
        copy.payviderPayer = true
        return copy
    }

    fun updateAccountLabel(context: Context, person: IPEPerson?) {
        // No linked user id gives an empty label and skips the self and subject checks below.
        if (userIds.size == 0) {
            this.accountLabel = ""
            return
        }

        // Are we proxy mode or not?
        val userContext = TabColorHelper.getUserContext()
        // For example, with self id A: userIds [A] and person A or null gives the self label;
        // userIds [A, B] and person B gives the subject label; userIds [B] gives the subject label
        // for any person, because A is not linked.
        val selfAccountID = userContext?.user?.identifier
        this.accountLabel =context.resources.getString(R.string.wp_switch_accounts_go_to_self_account)

        // If this isn't self, we're a subject
        if (person != null && userIds.contains(person.identifier) && person.identifier != selfAccountID) {
            this.accountLabel = context.resources.getString(R.string.wp_switch_accounts_go_to_subject_account)
            return
        }

        if (!userIds.contains(selfAccountID)) {
            this.accountLabel = context.resources.getString(R.string.wp_switch_accounts_go_to_subject_account)
            return
        }
    }

    fun applyFailedLink(context: Context, link: FailedLink, userId: String?) {
        this.mergeOrganization(link.getOrganization(), userId)
        // Marks the item failed even if an active link was merged earlier, and recomputes sign-up
        // state on each call.
        failed = true
        loadSignUpState(context, link)
    }

    fun applyActiveLink(link: ActiveLink, userId: String?) {
        this.mergeOrganization(link.getOrganization(), userId)
        // This only ever raises active; a later inactive link never clears it.
        if (link.isActive()) {
            active = true
        }
    }

    /**
     * ActionProvider protocol
     */
    override fun getPrimaryAction(): Action? {
        return null
    }

    override fun getSecondaryAction(): Action? {
        // Branch order matters. A non-failed item with an organizationId launches home and passes
        // the payer flag. Failed items offer sign-up, or the community-linked redirect only when
        // the account-linking API reports a linked account. Otherwise logout is offered only to
        // items with an orgId that allow logout.
        return if (!StringUtils.isBlank(organizationId) && !failed) {
            // Launch
            Action("epichttp://home?isPayviderPayer=$payviderPayer", accountLabel, Action.ActionUriType.REDIRECT)
        } else if (failed && canSignUp) {
            // Signup action
            Action("epichttp://gotosignup", signUpLabel, Action.ActionUriType.REDIRECT)
        } else if (failed && signUpEligible) {
            // Attempt to sign up for global account
            val ghcApi = ComponentAPIProvider.getProvider().getComponentAPI(ComponentAPIKey.HappyTogether, IH2GManageMyAccountComponentAPI::class.java)
            if (ghcApi?.isAccountLinked == true) {
                Action("epichttp://communitylinked", signUpLabel, Action.ActionUriType.REDIRECT)
            } else {
                null
            }
        } else if (!StringUtils.isBlank(orgId) && canLogout) {
            // Logout action
            Action("epichttp://logout", logoutLabel, Action.ActionUriType.REDIRECT)
        } else {
            null
        }
    }

    override fun getTertiaryAction(): Action? {
        return null
    }
}
