/*
 * Shows a feed cell that pages through one page per linked organization of a
 * LinkedAccountsGroupItem, with a fixed switch-accounts icon and title. Each bound page is
 * remembered weakly by its launch organization id in itemRefs. That lets handleLink later find the
 * item for a link's organization and let it resolve which person the link acts for. Logout and
 * sign-up links open the application's login screen, home and manage-linked links go to the
 * container's feature listener, and any other link is dropped. Action taps are tracked by the
 * parent first and then, for three link kinds, logged as feature usage.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.linkedaccounts

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.OrganizationContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.AuditUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.allTrue
import com.brivitra.patientengagement.homepage.FeatureListener
import com.brivitra.patientengagement.homepage.FeedActionHandler
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.ViewPagerFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.ViewPagerFeedCell.Item
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.ViewPagerFeedCell.ViewHolder
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountsGroupItem
import com.brivitra.patientengagement.homepage.menu.MenuAction
import java.lang.ref.WeakReference
import java.net.URI

/**
 * Acts both as the pager cell and as the FeatureListener handed to each LinkedAccountViewHolder,
 * so link and feature taps from pages come back here first.
 */
class LinkedAccountGroupFeedCell : ViewPagerFeedCell, FeatureListener {

    /**
     * Holds each bound LinkedAccountItem weakly, by its launch organization id, so the cell does
     * not keep a recycled item alive and a link finds the item of the page it came from.
     */
    private val itemRefs = HashMap<String?, WeakReference<Item>>()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Requires a LinkedAccountsGroupItem, and the cast fails for null or any other item type. It
     * reads the same organization list as getChildItems, so the count and the children stay in
     * step.
     */
    override fun getItemCount(item: AbstractFeedItem?): Int {
        return (item as LinkedAccountsGroupItem).getOrganizations().size
    }

    override fun getChildItems(item: AbstractFeedItem?): List<*> {
        return (item as LinkedAccountsGroupItem).getOrganizations()
    }

    override fun getItemLayoutId(): Int {
        return R.layout.wp_hmp_linked_account_item
    }

    /**
     * Only LinkedAccountItem children are recorded. A later item with the same launch organization
     * id, null included, replaces the earlier entry. The person is null when there is no container
     * holder.
     */
    override fun bindViewHolder(viewHolder: ViewHolder, item: Item) {
        if (item is LinkedAccountItem) {
            itemRefs[item.launchOrgId] = WeakReference(item as Item)
        }

        (viewHolder as LinkedAccountViewHolder).bind(item, containerViewHolder?.getPerson())
    }

    /**
     * Passes this cell as the listener, so button actions in each page call back into handleLink
     * and openFeature here.
     */
    override fun createViewHolder(view: View): ViewHolder {
        return LinkedAccountViewHolder(view, this)
    }

    /**
     * The icon and the title ignore the item and are the same for every group.
     */
    override fun getIconSource(item: AbstractFeedItem?): IImageDataSource? {
        return LocalImageDataSource(context, R.drawable.wp_switch_org_icon)
    }

    override fun getTitle(item: AbstractFeedItem?): String? {
        return context.resources.getString(R.string.wp_switch_accounts_title)
    }

    override fun handleLink(context: Context?, person: IPEPerson?, link: String?, orgId: String?) {
        val linkUri: Uri = Uri.parse(link)
        // Keeps only scheme, host and path, dropping user info, port, query and fragment, so the
        // comparisons below see the link without those parts.
        val normalizedLink: String = URI(
            linkUri.scheme, linkUri.host, linkUri.path, null, null
        ).toString()

        val logoutUriMatches: Boolean = StringUtils.urlsEqual(
            normalizedLink,
            DeepLinkFeatureIdentifier.LOGOUT.getFeatureString(), true
        )
        // Logout opens the login screen for the link's organization with both flags false. Nothing
        // happens if no application API is registered.
        if (logoutUriMatches) {
            val applicationAPI = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)

            applicationAPI?.openLoginScreen(this.context,
                orgId,
                false,
                false
            )
            return
        }

        val gotoSignupUriMatches: Boolean = StringUtils.urlsEqual(
            normalizedLink,
            DeepLinkFeatureIdentifier.GOTO_SIGNUP.getFeatureString(), true
        )
        // Sign-up uses the same login-screen call but with both flags true.
        if (gotoSignupUriMatches) {
            val builder = ComponentAPIProvider.getInstance().getComponentAPI(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java
            )
            builder?.openLoginScreen(
                this.context,
                orgId,
                true,
                true
            )
            return
        }

        val activatePersonUriMatches: Boolean = StringUtils.urlsEqual(
            normalizedLink,
            DeepLinkFeatureIdentifier.MYCHART_HOME.getFeatureString(), true
        )
        val manageLinkedUriMatches: Boolean = StringUtils.urlsEqual(
            normalizedLink,
            DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED.getFeatureString(),
            true
        )
        // Both home and manage-linked links are forwarded. A link matching none of the four
        // feature strings ends here with no action.
        if (activatePersonUriMatches || manageLinkedUriMatches) {
            var person: IPEPerson? = person
            // This check compares the raw link, not the normalized one, so the person is resolved
            // only when the link itself, with any query or fragment, matches a feature string.
            if (StringUtils.urlsEqual(
                    link,
                    DeepLinkFeatureIdentifier.MYCHART_HOME.getFeatureString(), true
                ) || StringUtils.urlsEqual(
                    link,
                    DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED.getFeatureString(), true
                )
            ) {
                // Resolve the person through the linked account item of the link's organization
                val linkedItem = itemRefs[orgId]?.get() as LinkedAccountItem?
                // Keeps the incoming person if no such item has been bound or if it has already
                // been collected.
                if (linkedItem != null) {
                    person = linkedItem.resolvePerson(person)
                }
            }

            // Forwards with the possibly resolved person and requires a container holder to be
            // attached.
            containerViewHolder!!.getFeatureListener().handleLink(context, person, link, orgId)
        }
    }

    override fun openFeature(context: Context?, person: IPEPerson?, feature: MenuAction?) {
        containerViewHolder!!.getFeatureListener().openFeature(context, person, feature)
    }

    override fun trackActionUsage(view: FeedActionButtonsControl.ActionItem?, action: Action?) {
        // Parent tracking runs first, before any of the checks below can return.
        super<ViewPagerFeedCell>.trackActionUsage(view, action)
        // Looks up the context for the current organization and its first user, so a current
        // organization context with at least one user is required.
        val userContext: OrganizationContext? = ContextProvider.getInstance()
            .getContextFor(ContextProvider.getInstance().organizationContext!!.organization!!,
                ContextProvider.getInstance().organizationContext!!.users!![0])
        if (allTrue(
                action != null,
                userContext!!.organization!!.isFeatureAvailable(SupportedFeature.FEATURE_USAGE_LOGGING)
            ) != null
        ) {
            return
        }

        var mobileFeatureTracked: AuditUtil.FeatureTrackingMetric? =
            AuditUtil.FeatureTrackingMetric.UNKNOWN
        // Maps the action URI to a metric: logout to the login-page metric, sign-up to the sign-up
        // metric, home to jump-to-account. Manage-linked and other URIs stay UNKNOWN.
        if (StringUtils.urlsEqual(
                action?.uri, DeepLinkFeatureIdentifier.LOGOUT.getFeatureString(), true
            )
        ) {
            mobileFeatureTracked =
                AuditUtil.FeatureTrackingMetric.MOBILE_GO_TO_LOGIN_PAGE
        } else if (StringUtils.urlsEqual(
                action?.uri,
                DeepLinkFeatureIdentifier.GOTO_SIGNUP.getFeatureString(), true
            )
        ) {
            mobileFeatureTracked =
                AuditUtil.FeatureTrackingMetric.MOBILE_GO_TO_SIGNUP
        } else if (StringUtils.urlsEqual(
                action?.uri ?: null,
                DeepLinkFeatureIdentifier.MYCHART_HOME.getFeatureString(),
                true
            )
        ) {
            mobileFeatureTracked =
                AuditUtil.FeatureTrackingMetric.MOBILE_JUMP_TO_ACCOUNT
        }
        // Only a matched metric is logged, so an untracked link leaves no audit entry.
        if (mobileFeatureTracked != AuditUtil.FeatureTrackingMetric.UNKNOWN) {
            AuditUtil.logFeature(
                (mobileFeatureTracked)!!
            )
        }
    }
}
