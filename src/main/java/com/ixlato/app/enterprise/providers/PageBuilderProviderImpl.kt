/*
 * Filters page-builder content so that MyChart deep links appear only when the picked Epic person,
 * or for a family selection any linked person, may open them. Card filtering and page visibility
 * both end in checkMyChartAccess, which reads shared state from epicRepository and
 * pickerRepository. Base URL, selection changes and auth status are passed straight through.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.login.LoginAppLink
import com.ixlato.lib.login.MyChartAuthStatusProvider
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.setu.EpicIntentProvider
import com.ixlato.lib.milton.setu.EpicRepository
import com.ixlato.lib.pagebuilder.PageBuilderProvider
import com.ixlato.lib.pagebuilder.api.response.cards.ChildWithAction
import com.ixlato.lib.picker.api.PickerRepository
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow

// check that the matched patient has mychart access if the card is a mychart card
class PageBuilderProviderImpl(
    private val apiProvider: ApiProvider,
    private val epicIntentProvider: EpicIntentProvider,
    private val epicRepository: EpicRepository,
    private val myChartAuthStatusProvider: MyChartAuthStatusProvider,
    private val pickerRepository: PickerRepository
) : PageBuilderProvider {

    override fun <T : ChildWithAction> filterUnreachableMyChartChildren(
        actionViews: List<T>
    ): List<T> {
        return actionViews.filter {
            showView(it.commonAction)
        }
    }

    /**
     * Only an internal MyChart link, when at least one Epic person exists, is checked for access.
     * Missing actions, other link types and an empty person list all keep the view.
     */
    private fun showView(action: CommonAction?): Boolean {
        val link = (action as? CommonActionInternalAppLink)?.link
        if (epicRepository.getPersons().isNotEmpty() && link != null && isLinkMyChart(link)) {
            return checkMyChartAccess(link)
        }
        return true
    }

    override fun getBaseUrl(): String {
        return apiProvider.baseUrl
    }

    /**
     * Any one visibility-affecting property with an unreachable internal MyChart link hides the
     * whole page. Properties without an action or with other links never hide it.
     */
    override fun isVisible(pageProperty: PageProperty): Boolean {
        pageProperty.pagePropertiesThatImpactVisibility().forEach {
            if (it.commonAction != null && it.isInternalMyChartLink()) {
                if (!it.hasMyChartLinkAccess()) {
                    return false
                }
            }
        }
        return true
    }

    override fun onEpicUserChanged(): Observable<Long> {
        return pickerRepository.onCurrentSelectionChanged()
    }

    private fun isLinkMyChart(link: String): Boolean {
        return LoginAppLink.isDeepLinkToEpicMyChart(link)
    }

    /**
     * For a family selection, access from any one person is enough. For example, a family of two
     * where only one has access returns true. Otherwise only the current person counts, and with
     * no current person the link is allowed.
     */
    private fun checkMyChartAccess(link: String): Boolean {
        return if (pickerRepository.isCurrentSelectionFamily()) {
            epicRepository.getPersons().any {
                epicIntentProvider.hasAccessToDeepLink(
                    it,
                    link
                )
            }
        } else {
            when (val person = epicRepository.getCurrentPerson()) {
                null     -> true
                else     -> epicIntentProvider.hasAccessToDeepLink(person, link)
            }
        }
    }

    /**
     * Unlike showView, a property without an internal app link yields false here. isVisible calls
     * it only after isInternalMyChartLink has confirmed such a link.
     */
    fun PageProperty.hasMyChartLinkAccess(): Boolean {
        val link = (commonAction as? CommonActionInternalAppLink)?.link
        return if (link != null) checkMyChartAccess(link) else false
    }

    fun PageProperty.isInternalMyChartLink(): Boolean {
        val link = (commonAction as? CommonActionInternalAppLink)?.link
        return if (link != null) isLinkMyChart(link) else false
    }

    override fun authStatus(): Flow<Boolean> = myChartAuthStatusProvider.authStatusFlow
}
