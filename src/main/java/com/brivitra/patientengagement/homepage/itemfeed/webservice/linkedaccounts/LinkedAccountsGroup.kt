/*
 * Builds the home-feed group of linked accounts from favorited organizations and from each
 * subject's active and failed links, or returns null when the group should not show. createGroup
 * gathers favorites, merges active links into items keyed by name and payer flag, and sorts by
 * favorite order. It then merges failed links, so new failed-only items land after the sorted
 * ones. Organizations with a payer account get a second, payer item cloned from the regular one.
 * When no link was processed, it may broadcast a request to launch the welcome wizard.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem

class LinkedAccountsGroup(): AbstractFeedItem() {

    var organizations: List<LinkedAccountItem> = emptyList()
        private set

    constructor(orgList: List<LinkedAccountItem>): this() {
        organizations = orgList
    }

    companion object {

        /**
         * Linear search by organization name plus payer flag, which keeps an organization's
         * regular and payer items apart; returns -1 when no item matches.
         */
        private fun indexOfAccount(item: LinkedOrganization, items: List<LinkedAccountItem>, isPayviderPayer: Boolean): Int {
            for ((index, existing) in items.withIndex()) {
                if (existing.name == item.getName() && existing.payviderPayer == isPayviderPayer) {
                    return index
                }
            }
            return -1
        }

        fun createGroup(context: Context, subjects: List<Subject>): LinkedAccountsGroup? {
            // Check to make sure we're not in proxy mode
            val firstSubject = subjects.firstOrNull()
            // A person identifier on the first subject means proxy mode; an empty subject list
            // passes this check.
            if (firstSubject?.getPersonIdentifier() != null) {
                // We're in proxy, so we'll just return null.
                return null;
            }
            // If quick access is turned off we'll just return null.
            val applicationApi = ComponentAPIProvider.getProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            // A missing application API counts as quick access turned off.
            if (!(applicationApi?.isFingerprintEnabled?: false)) {
                return null
            }
            // Create the group
            val newItems = ArrayList<LinkedAccountItem>()

            // First, we need to load all the favorited orgs
            val favoritedOrgs = (ComponentAPIProvider.getProvider().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)?.favoritedOrgs?: emptyList<IPEPhonebookEntry>()).also {
                for (entry in it) {
                    // Skips the favorite for the organization currently in context; every other
                    // favorite becomes a logout-only item with no organization.
                    if (entry.orgId != ContextProvider.get().getOrganizationContext()?.organization?.identifier) {
                        newItems.add(LinkedAccountItem(entry, context))
                    }
                }
            }
            // Now, we need to process our subjects
            var hasActiveLinks = false
            for (subject in subjects) {
                // Add any active links
                subject.getLinkedAccountsResponse()?.getActiveLinks()?.let {
                    for (item in it) {
                        val indexOfExisting = indexOfAccount(item.getOrganization(), newItems, false)
                        // Reuses an item with the same name and no payer flag, or appends a new
                        // one. index then points at the regular item for the payer step below.
                        val index = if (indexOfExisting != -1) {
                            newItems.get(indexOfExisting).applyActiveLink(item, subject.getPersonIdentifier())
                            indexOfExisting
                        } else {
                            val newModel = LinkedAccountItem(item, subject.getPersonIdentifier())
                            newItems.add(newModel)
                            newItems.size - 1
                        }
                        // The payer twin is either merged with the same link or cloned from the
                        // regular item. The merge above has already filled that item's
                        // organization, which the clone requires.
                        if (item.getOrganization().hasPayviderPayerAccount()) {
                            val indexOfExisting = indexOfAccount(item.getOrganization(), newItems, true)
                            if (indexOfExisting != -1) {
                                newItems.get(indexOfExisting).applyActiveLink(item, subject.getPersonIdentifier())
                            } else {
                                newItems.add(newItems.get(index).asPayviderPayer())
                            }
                        }
                        hasActiveLinks = true
                    }
                }
            }
            // Sort the linked accounts found so far
            if (newItems.size > 1) {
                // Ranks items by their position in favorites. Favorites without an organization
                // get 1000 added, so linked favorites come first; non-favorites get 10000 plus
                // their pre-sort index, so they keep their found order at the end. For example,
                // favorites [X, Y] and items [Y without org, Z, X] give keys 1001, 10001 and 0, so
                // the order becomes X, Y, Z.
                class OrgPriorityComparator(val favorites: List<IPEPhonebookEntry>, val items: List<LinkedAccountItem>): Comparator<LinkedAccountItem> {
                    override fun compare(o1: LinkedAccountItem, o2: LinkedAccountItem): Int {
                        val integer = favorites.indexOfFirst {it.orgId == o1.orgId}.let {
                            if (it != -1) {
                                val bonus = if (o1.organization == null) { 1000 } else { 0 }
                                it + bonus
                            } else {
                                items.indexOf(o1) + 10000
                            }
                        }
                        val otherInt = favorites.indexOfFirst {it.orgId == o2.orgId}.let {
                            if (it != -1) {
                                val bonus = if (o2.organization == null) { 1000 } else { 0 }
                                it + bonus
                            } else {
                                items.indexOf(o2) + 10000
                            }
                        }
                        return integer.compareTo(otherInt)
                    }
                }
                // The snapshot keeps each item's pre-sort index stable while newItems is reordered
                // in place.
                newItems.sortWith(OrgPriorityComparator(favoritedOrgs, newItems.toList()))
            }
            for (subject in subjects) {
                // Add any failed links
                subject.getLinkedAccountsResponse()?.getFailedLinks()?.let {
                    for (item in it) {
                        // Failed links are merged after sorting. A failed link for an existing
                        // item keeps that item's place, while a new one is appended at the end.
                        val indexOfExisting = indexOfAccount(item.getOrganization(), newItems, false)
                        val index = if (indexOfExisting != -1) {
                            newItems.get(indexOfExisting).applyFailedLink(context, item, subject.getPersonIdentifier())
                            indexOfExisting
                        } else {
                            val newModel = LinkedAccountItem(context, item, subject.getPersonIdentifier())
                            newItems.add(newModel)
                            newItems.size - 1
                        }
                        if (item.getOrganization().hasPayviderPayerAccount()) {
                            val indexOfExisting = indexOfAccount(item.getOrganization(), newItems, true)
                            if (indexOfExisting != -1) {
                                newItems.get(indexOfExisting).applyFailedLink(context, item, subject.getPersonIdentifier())
                            } else {
                                newItems.add(newItems.get(index).asPayviderPayer())
                            }
                        }
                        // Also set for failed links, so any processed link suppresses the wizard
                        // broadcast.
                        hasActiveLinks = true
                    }
                }
            }
            if (!hasActiveLinks) {
                // If we went through and didn't have any linked accounts, check to see if we need to launch the wizard
                if (ContextProvider.get().getOrganizationContext()?.organization?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL)?: false && !(ContextProvider.get().getOrganizationContext()?.organization?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL_DTC)?: false)) {
                    BroadcastManager.sendBroadcast(context, "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_LAUNCH_WELCOME_WIZARD_FOR_UNLINKED")
                }
            }
            // An empty list yields null, so no group is shown instead of an empty one.
            return if (newItems.isNotEmpty()) { LinkedAccountsGroup(newItems) } else { null }
        }
    }

    override fun getViewHolderLayoutId(): Int {
        return R.layout.wp_hmp_linked_accounts_group
    }

    override fun shouldShowSideBar(): Boolean {
        return false
    }
}
