/*
 * Supplies the data and size calculations behind a rotating set of fun-fact cards in the home page
 * header. Cards come from EpicFunCardFactory through loadFacts, and pickFacts walks them from an
 * index kept in shared preferences, keeping only cards the bound person may reach, so each call
 * resumes where the last one stopped. The visibility checks consult component APIs, the current
 * user context and static menus, and read the person stored by bindView, so bindView must run
 * before pickFacts. The composable helpers measure text to size the header swoop and card image
 * from dp fields that callers set, and visibleState is written by both bindView and setLoading and
 * exposed read-only as LiveData.
 */
package com.brivitra.patientengagement.homepage.header

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.min
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.OrganizationContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.HomePageComponentAPI
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.auxiliary.TabColorHelper
import com.brivitra.patientengagement.homepage.header.webservice.EpicFunCard
import com.brivitra.patientengagement.homepage.header.webservice.EpicFunCardFactory

class EpicFunFactsViewModel : ViewModel() {
    lateinit var factsListener: TextResultListener
    private var person: IPEPerson? = null
    var facts: ArrayList<EpicFunCard> = ArrayList()
    /**
     * Base unit for scaleByUnit; it stays 0.dp until a caller assigns it, and then every scaled
     * size is zero.
     */
    var unitScale: Dp = 0.dp
    /**
     * Read by getImageHeight, so it must hold the real container height before that measurement
     * runs.
     */
    var containerHeight: Dp = 0.dp
    var factMaxHeight: Dp = 0.dp
    /**
     * Shared by bindView and setLoading, so whichever of them runs last decides visibility.
     */
    private var visibleState = MutableLiveData(false)
    /**
     * Used as both the preferences file name and the key of the single int stored in it.
     */
    private val prefsKey = "epic.patientengagement.homepage.header.EpicFunFactsViewModel"
    val factsToShow = 3

    /**
     * Returns 0 when nothing has been saved yet, so the first rotation starts at the first card.
     */
    private fun loadIndex(context: Context):Int {
        return context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE).getInt(prefsKey, 0)
    }

    private fun saveIndex(context: Context, startedIndex: Int) {
        context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE).edit().putInt(prefsKey, startedIndex).apply()
    }

    @JvmName("scaleByUnit")
    fun scaleByUnit(input: Float):Dp {
        return unitScale.times(input)
    }

    /**
     * The result is half the line height plus half the input: input 20 and lineHeight 10 give 5 +
     * 5 + 5 = 15.
     */
    fun scaleTextHeight(input: Float, lineHeight: Float): Float {
        val adjustedForLines = input * 0.25f
        return (lineHeight * 0.5f) + adjustedForLines + adjustedForLines
    }

    @Composable
    fun getSwoopHeightEstimate(constraints: Constraints, containerHeight: Dp): Dp {
        val mainTextMeasurer = rememberTextMeasurer()
        // The floor is a third of the screen height but never below 350dp: a 900dp screen gives
        // max(300, 350) = 350dp.
        val minswoopHeight = max( LocalConfiguration.current.screenHeightDp.dp / 3, 350.dp)
        val swoopBottomSpace = 90.dp
        // Four line breaks lay out as five empty lines; their measured height is doubled to
        // estimate the main text.
        val estimatedMainText = with(LocalDensity.current) { mainTextMeasurer.measure("\n\n\n\n", constraints = constraints).size.height.toDp() } * 2
        // Example: an estimate of 300dp plus 90dp is 390dp, above a 350dp floor, so the result is
        // min(390dp, containerHeight).
        if (swoopBottomSpace + estimatedMainText > minswoopHeight) {
            return min(estimatedMainText + swoopBottomSpace, containerHeight)
        }
        return minswoopHeight
    }

    @Composable
    fun getImageHeight(content: EpicFunCard, constraints: Constraints): Dp {
        val mainTextMeasurer = rememberTextMeasurer()
        val secondaryTextMeasurer = rememberTextMeasurer()
        val mainText = stringResource(content.text)
        // MyChart facts are measured with the hint text in front, so the measured height matches
        // what is displayed.
        val mainTextWithHint = if (content.isMyChartFact) stringResource(R.string.wp_epicfun_mychart_hint) + " " + mainText else mainText
        // The trailing newline adds one more line to the measured height.
        val mainTextLayout = mainTextMeasurer.measure("$mainTextWithHint\n", constraints = constraints)
        val measuredMainText = with(LocalDensity.current) { mainTextLayout.size.height.toDp() }
        // Average height of one line, found by dividing the whole block by its line count.
        val mainLineHeight = measuredMainText / mainTextLayout.lineCount
        val measuredMainTextVisibleHeight = measuredMainText + 5.dp
        // Secondary text only adds height for MyChart facts, plus 30dp of spacing; otherwise it
        // counts as zero.
        val measuredSecondaryTextVisibleHeight = content.secondaryText?.let {
            if (content.isMyChartFact) {
                with(LocalDensity.current) { secondaryTextMeasurer.measure(stringResource(it), constraints = constraints).size.height.toDp() } + 30.dp
            } else {
                0.dp
            }
        } ?: 0.dp
        val fullContentHeight = measuredMainTextVisibleHeight + measuredSecondaryTextVisibleHeight
        // Example with containerHeight 600dp: content of 200dp gives 600 - 200 - one 20dp line =
        // 380dp, while content over 300dp gives a flat 300dp.
        return if (fullContentHeight * 2 > containerHeight) {
            containerHeight / 2
        } else {
            containerHeight - fullContentHeight - mainLineHeight
        }
    }

    /**
     * The composed view receives the viewModel argument rather than this instance, so callers pass
     * the instance they want drawn.
     */
    fun bindView(
        composeView: ComposeView,
        viewModel: EpicFunFactsViewModel,
        insetStart: Int,
        insetEnd: Int,
        selectedPerson: IPEPerson,
        shouldShow: Boolean) {

        // Stored before composing because the visibility checks used by pickFacts read this
        // person.
        person = selectedPerson
        visibleState.value = shouldShow

        composeView.setContent {
            EpicFunFactCollectionView(viewModel, insetStart, insetEnd)
        }
    }

    fun setLoading(isLoading: Boolean){
        visibleState.value = isLoading
    }

    fun getVisibleState(): LiveData<Boolean> {
        return visibleState
    }

    fun pickFacts(context: Context): List<EpicFunCard> {
        // The saved index is reduced modulo the card count, so a stored 7 with 5 cards starts at
        // card 2.
        var validIndex = loadIndex(context) % facts.count()
        val filteredFacts = mutableListOf<EpicFunCard>()
        // The index wraps past the end, so the scan continues from the start of the list until
        // three visible cards are collected; with fewer visible cards than three, one card can be
        // added more than once.
        while (filteredFacts.size < factsToShow) {
            with(facts[validIndex]){
                if (isFactVisible(this, context))
                    filteredFacts.add(this)
            }
            validIndex += 1
            validIndex %= facts.count()
        }
        // Saves the position after the last card examined, so the next call starts with a card not
        // yet shown in this rotation.
        saveIndex(context, validIndex)
        return filteredFacts
    }

    /**
     * Access requires the organization feature when one is known, two-factor opt-in support for
     * that feature, a bound person and an ACCESS_ALLOWED answer from the deep link component.
     */
    private fun hasDeepLinkAccess(deepLinkUrl: String, feature: SupportedFeature): Boolean {

        // If org exists, check if the feature it needs is available. Nulls are allowed here.
        when (val context = TabColorHelper.currentUserContext) {
            is OrganizationContext -> {
                val org = context.organization
                if (org != null) {
                    if (!org.isFeatureAvailable(feature)) {
                        return false
                    }
                }
            }
        }

        if (feature == SupportedFeature.TWO_FACTOR_OPT_IN) {
            if (!isTwoFactorOptInSupported()) {
                return false
            }
        }

        val deepLinkComponentAPI = ComponentAPIProvider.getProvider()
            .getComponentAPI(
                ComponentAPIKey.DeepLinkManager,
                IDeepLinkComponentAPI::class.java
            )

        return if(person != null && deepLinkComponentAPI != null) {
            deepLinkComponentAPI.checkDeepLinkAccess(deepLinkUrl, person!!) == ComponentAccessResult.ACCESS_ALLOWED
        } else {
            false
        }
    }

    private fun isTwoFactorOptInSupported(): Boolean {
        val authenticationComponentAPI = ComponentAPIProvider.getProvider()
            .getComponentAPI(
                ComponentAPIKey.Authentication,
                IAuthenticationComponentAPI::class.java
            )

        if (authenticationComponentAPI != null) {
            // A null current user context makes the elvis return false before the authentication
            // API is asked.
            return authenticationComponentAPI.supportsTwoFactorOptIn(TabColorHelper.currentUserContext ?: return false)
        }

        return false
    }

    /**
     * Returns false as soon as either component API, the user context, the person list, the bound
     * person's membership or the user is missing.
     */
    private fun canPersonalize(context: Context) : Boolean {
        val applicationComponentAPI = ComponentAPIProvider.getProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        val myChartComponentAPI =  ComponentAPIProvider.getProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

        if (applicationComponentAPI == null || myChartComponentAPI == null) {
            return false
        }

        val userContext = applicationComponentAPI.getUserContext() ?: return false
        val personList = userContext.personList ?: return false

        // The person the facts are shown for must be in the user's own person list
        val identifier = person!!.identifier
        if (personList.none { it.identifier == identifier }) {
            return false
        }

        val user = userContext.user ?: return false

        // Patients always reach the security point check; non-patients reach it only when location
        // is enabled, and otherwise get false.
        if (user.patient != null) {
            return user.hasSecurityPoint("personalize")
        }
        else if (myChartComponentAPI.isLocationEnabled(context)) {
            return user.hasSecurityPoint("personalize")
        }

        return false
    }

    private fun isMenuLinkVisible(card: EpicFunCard): Boolean {
        // If this is not a static menu, we do not need to check to see if it is visible in
        // the menu. It is native menu so the deep link will just be displayed as normal.
        if (!card.isStaticMenu) {
            return true
        }

        // Empty or null static menus make a static-menu card invisible.
        val staticMenus = HomePageComponentAPI.getStaticMenus()
        if (staticMenus != null && staticMenus.isNotEmpty()) {
            val person = person ?: return false
            // Menus are keyed by identifier; user-specific cards replace the person's menus with
            // the current user's.
            var menuGroups = staticMenus[person.identifier]

            // If the menu is for a specific user, try to find one for this user
            if (card.isUserSpecific) {
                val user = TabColorHelper.currentUserContext?.user ?: return false
                menuGroups = staticMenus[user.identifier]
            }

            menuGroups?.forEach { menuGroup ->
                menuGroup.menuItems.forEach { menuItem ->
                    if (card.deepLinkUrl != null && StringUtils.urlsEqual(card.deepLinkUrl, menuItem.launchUri, true)) {
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Cards with a deep link but no feature go through the family access check and the menu check;
     * cards with a feature also need deep link access.
     */
    private fun isFactVisible(fact: EpicFunCard, context: Context): Boolean {
        // If there is no deep link associated with this card,
        // we can trust it to be valid for the person.
        if (fact.deepLinkUrl == null) {
            return true
        } else if (fact.feature == null) {
            // Special case for the family access feature.
            // If the user doesn't have the personalize security point, then
            // do not show the family access deep link in epic fun.
            if (fact.deepLinkUrl == "epichttp://" + DeepLinkFeatureIdentifier.FAMILY_ACCESS.featureString && !canPersonalize(context)) {
                return false
            }

            return isMenuLinkVisible(fact)
        } else {
            // If this path is used, it is expected that the supported feature has been set
            return hasDeepLinkAccess(fact.deepLinkUrl, fact.feature) && isMenuLinkVisible(fact)
        }
    }

    fun loadFacts() {
        // Replaces the whole list, so pickFacts scans the new cards while the saved index is still
        // reduced modulo the new count.
        facts = EpicFunCardFactory().createCards()
    }
}
