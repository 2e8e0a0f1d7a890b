/*
 * Turns a CommonAction tapped in the UI into a Single of Mvvm.Flow that describes where the app
 * should go next. getFlowForAction dispatches on the action's runtime type. Internal app links go
 * on to getInternalAppLink, which routes by URI authority to each feature module's toFlow. Web
 * actions go to getWebAction or getLiaisonWebAction, which pick a flow by launch type. Remote
 * config decides which rideshare options an address offers, and the provider login state supplies
 * liaison contact data and is logged out on logout links. Epic web view links carry their
 * parameters as Base64 JSON in a query parameter, which Moshi decodes.
 */
package com.ixlato.app.enterprise.providers

import android.net.Uri
import android.util.Base64
import com.ixlato.app.enterprise.ui.home.HomescreenTabsActivity
import com.ixlato.app.enterprise.ui.mychart.MyChartAppLink
import com.ixlato.app.enterprise.ui.mychart.MyChartNativeLoginAppLink
import com.ixlato.lib.blog.MultiBlogsAppLink
import com.ixlato.lib.blog.ui.BlogActivity
import com.ixlato.lib.blog.ui.main.BlogMainFragment
import com.ixlato.lib.common.action.BridgingCommonAction
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionAddress
import com.ixlato.lib.common.action.CommonActionDismiss
import com.ixlato.lib.common.action.CommonActionExternalAppLink
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.common.action.CommonActionLiaisonPhone
import com.ixlato.lib.common.action.CommonActionLiaisonWeb
import com.ixlato.lib.common.action.CommonActionPhone
import com.ixlato.lib.common.action.CommonActionProviderLogoutLink
import com.ixlato.lib.common.action.CommonActionVideoWeb
import com.ixlato.lib.common.action.CommonActionWeb
import com.ixlato.lib.common.action.UnauthMyChartDest
import com.ixlato.lib.common.action.flow.FlowChromeCustomTabs
import com.ixlato.lib.common.action.flow.FlowExternalActivity
import com.ixlato.lib.common.action.flow.FlowShareMenuText
import com.ixlato.lib.common.action.flow.FlowWebExternalActivity
import com.ixlato.lib.common.action.flow.FlowWebViewActivity
import com.ixlato.lib.common.action.linkUri
import com.ixlato.lib.common.action.toFlow
import com.ixlato.lib.eone.remoteconfig.EoneRemoteConfig
import com.ixlato.lib.eone.remoteconfig.data.RemoteConfig
import com.ixlato.lib.eula.EulaAppLink
import com.ixlato.lib.events.EventsAppLink
import com.ixlato.lib.externalLinks.ExternalLinksAppLink
import com.ixlato.lib.gozio.GozioAppLink
import com.ixlato.lib.homescreen.ui.main.HomescreenMainFragment
import com.ixlato.lib.homescreen.ui.placeholder.PlaceholderActivity
import com.ixlato.lib.homescreen.ui.placeholder.PlaceholderFragment
import com.ixlato.lib.introduction.IntroAppLink
import com.ixlato.lib.library.coffey.HealthLibraryAppLink
import com.ixlato.lib.locations.LocationsAppLink
import com.ixlato.lib.login.EpicMyChartFlowHandler
import com.ixlato.lib.login.LoginAppLink
import com.ixlato.lib.mapWidget.MapWidgetAppLink
import com.ixlato.lib.mealplans.MealPlansAppLink
import com.ixlato.lib.meditations.MeditationsAppLink
import com.ixlato.lib.message.MessageAppLink
import com.ixlato.lib.milton.setu.epicwebview.EpicWebViewParameters
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.mychart.ui.epicwebview.FlowEpicWebViewActivity
import com.ixlato.lib.pagebuilder.PageBuilderAppLink
import com.ixlato.lib.patientSimplifier.links.DocumentSimplifierAppLink
import com.ixlato.lib.patientSimplifier.links.NutritionSimplifierAppLink
import com.ixlato.lib.patientSimplifier.links.PatientSimplifierAppLink
import com.ixlato.lib.patientSimplifier.links.PatientSimplifierProfileAppLink
import com.ixlato.lib.patientSimplifier.links.PatientSimplifierSummariesAppLink
import com.ixlato.lib.picker.PickerAppLink
import com.ixlato.lib.providerLogin.ProviderLoginAppLink
import com.ixlato.lib.providerLogin.ProviderLoginProvider
import com.ixlato.lib.providers.ProvidersAppLink
import com.ixlato.lib.referralWidget.ReferralWidgetAppLink
import com.ixlato.lib.rideshare.RideshareDropoffParams
import com.ixlato.lib.rideshare.ui.RideshareDialogFragment
import com.ixlato.lib.segmentedView.SegmentedViewAppLink
import com.ixlato.lib.specialties.SpecialtiesAppLink
import com.ixlato.lib.valet.ValetAppLink
import com.ixlato.lib.wayfinding.WayfindingAppLink
import com.ixlato.lib.webclient.WebClientAppLink
import com.ixlato.lib.zoom.ZoomAppLink
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import io.reactivex.Single
import kotlin.LazyThreadSafetyMode
import timber.log.Timber

/**
 * Beyond the injected collaborators, the only state held is the two lazily created values below,
 * so one instance can serve any number of calls.
 */
class CommonActionHandlerImpl(
    eoneRemoteConfig: EoneRemoteConfig,
    private val featureFlags: SharedFeatureFlagsRepository,
    private val epicMyChartFlowHandler: EpicMyChartFlowHandler,
    private val unauthMyChartDest: UnauthMyChartDest,
    private val moshi: Moshi,
    private val providerLoginProvider: ProviderLoginProvider
) : CommonActionHandler {

    /**
     * The reference is fetched from eoneRemoteConfig on the first address action and then kept for
     * the lifetime of this handler; NONE means the initialization is not synchronized.
     */
    private val remoteConfig: RemoteConfig by lazy(LazyThreadSafetyMode.NONE) { eoneRemoteConfig.getRemoteConfig() }

    /** @see [CommonAction] */
    override fun getFlowForAction(action: CommonAction, name: String?): Single<Mvvm.Flow> =
        when (action) {
            is CommonActionExternalAppLink -> {
                Timber.d("external app link clicked: ${action.link}")
                // A null or empty package name counts as invalid.
                action.packageName?.takeIf { it.isNotEmpty() }?.let {
                    getExternalAppAction(it, action.link)
                } ?: run {
                    Timber.e("Error external link is invalid: $action")
                    throw IllegalArgumentException("Error unsupported action: $action")
                }
            }
            is CommonActionInternalAppLink -> {
                Timber.d("internal app link clicked: ${action.link}")
                // A null name becomes an empty string here, so getInternalAppLink never receives
                // null from this path.
                action.linkUri?.let {
                    getInternalAppLink(it, name ?: "", action.navigation)
                } ?: run {
                    Timber.e("Error internal app link is null action: $action")
                    throw IllegalArgumentException("Error unsupported action: $action")
                }
            }
            is CommonActionProviderLogoutLink -> {
                Timber.d("internal app link clicked: ${action.link}")
                // Logout runs before the link is checked, so it still happens when linkUri
                // returns null and this branch then throws.
                providerLoginProvider.logout()
                action.linkUri?.let {
                    getInternalAppLink(it, name ?: "", action.navigation)
                } ?: run {
                    Timber.e("Error internal app link is null action: $action")
                    throw IllegalArgumentException("Error unsupported action: $action")
                }
            }
            is CommonActionWeb -> {
                Timber.d("web link clicked with ${action.title?.let { "title: $it " } ?: ""}url: ${action.url}")
                getWebAction(action, name)
            }
            is CommonActionAddress -> {
                Timber.d("address clicked: ${action.address}")
                // action.uber is a three-way switch: null follows remote config alone, true still
                // needs a client id, and false turns Uber off. For example, action.uber = null
                // with a configured client id gives true, while action.uber = true without one
                // gives false.
                val hasUberClientId = remoteConfig.uber?.clientId != null
                val uberEnabled = action.uber?.let { it && hasUberClientId } ?: hasUberClientId

                // Lyft is offered only when remote config has both a client id and a client token;
                // action.lyft narrows this the same way action.uber does for Uber.
                val hasLyftClientInfo = remoteConfig.lyft?.clientId != null && remoteConfig.lyft?.clientToken != null
                val lyftEnabled = action.lyft?.let { it && hasLyftClientInfo } ?: hasLyftClientInfo

                Single.just(
                    if (action.launchMapsDirectly) {
                        action.toFlow()
                    } else if (uberEnabled || lyftEnabled) {
                        // Reached when at least one service is enabled; each service's decision is
                        // passed separately, so the dialog can get showUberButton true and
                        // showLyftButton false.
                        val rideshareDropoffParams = RideshareDropoffParams(
                            analyticName = action.analyticName,
                            locationName = action.analyticEventDataName,
                            address = action.address,
                            latitude = action.latitude,
                            longitude = action.longitude,
                            showLyftButton = lyftEnabled,
                            showUberButton = uberEnabled,
                            locationId = action.analyticLocationId
                        )
                        RideshareDialogFragment.Flow(rideshareDropoffParams)
                    } else {
                        // Tapped address but both uber and lyft are disabled, show maps normally
                        action.toFlow()
                    }
                )
            }
            is CommonActionPhone -> {
                Timber.d("phone clicked: ${action.number}")
                Single.just(action.toFlow())
            }
            is CommonActionLiaisonPhone -> {
                // The liaison phone comes from the current provider login response and is null
                // when there is no response; it is passed to toFlow either way.
                Timber.d("phone clicked: ${providerLoginProvider.authResponse?.provider?.liaison?.phone}")
                Single.just(action.toFlow(phone = providerLoginProvider.authResponse?.provider?.liaison?.phone))
            }
            is CommonActionLiaisonWeb -> {
                Timber.d("phone clicked: ${providerLoginProvider.authResponse?.provider?.liaison?.url}")
                // The URL is read from the login state, not from the action; a null or empty value
                // ends in Flow.None inside getLiaisonWebAction.
                getLiaisonWebAction(action, providerLoginProvider.authResponse?.provider?.liaison?.url)
            }
            is CommonActionVideoWeb -> {
                Timber.d("video clicked: $action")
                Single.just(action.toFlow())
            }
            is BridgingCommonAction -> {
                Timber.d("bridging action clicked: $action")
                // The action supplies its own Single, which is returned unchanged.
                action.flow
            }
            is CommonActionDismiss -> {
                Timber.d("dismiss action")
                Single.just(action.toFlow())
            }
            else -> {
                throw IllegalArgumentException("Error unsupported action: $action")
            }
        }

    /**
     * Wraps the flow in an already-completed Single, so subscribers receive it at once.
     */
    fun getExternalAppAction(packageName: String, appLink: String?): Single<Mvvm.Flow> =
        Single.just(FlowExternalActivity(link = appLink, packageName = packageName))

    /**
     * The flow is built inside map, so an exception raised while building it, for example by Moshi
     * on malformed meta JSON, reaches subscribers as an error instead of being thrown to the
     * caller.
     */
    fun getWebAction(action: CommonActionWeb, name: String?): Single<Mvvm.Flow> =
        Single.just(action.launchType).map { launchType ->
            when {
                // A missing or empty URL opens nothing: it is logged and mapped to Flow.None,
                // which subscribers still receive as a normal result.
                action.url.isNullOrEmpty() -> {
                    Timber.e("Error url is empty or null for action: $action")
                    Mvvm.Flow.None
                }
                else -> {
                    val url: String = action.url!!
                    when (launchType!!) {
                        CommonActionWeb.LaunchType.IN_APP -> {
                            // The title falls back from the action's title to the caller's name,
                            // then to an empty string; with a null title and the name "Billing",
                            // the web view gets "Billing".
                            val title = action.title ?: name ?: ""
                            FlowWebViewActivity(title, url)
                        }
                        CommonActionWeb.LaunchType.SHARE -> {
                            // SHARE hands over the whole action and the name rather than the
                            // checked url, so the share text is built from the action itself.
                            FlowShareMenuText(action, name)
                        }
                        CommonActionWeb.LaunchType.EXTERNAL -> {
                            // EXTERNAL leaves the app through FlowWebExternalActivity, while
                            // INTERNAL below stays in the app through Chrome Custom Tabs.
                            FlowWebExternalActivity(url)
                        }
                        CommonActionWeb.LaunchType.INTERNAL -> {
                            FlowChromeCustomTabs(url)
                        }
                        CommonActionWeb.LaunchType.EPIC_WEBVIEW -> {
                            // Web view parameters come from the Base64 JSON in the URL's meta
                            // query parameter; if that is missing or unreadable,
                            // EpicWebViewParameters.EMPTY is used.
                            val parameters = Uri.parse(url).parseUri()
                            FlowEpicWebViewActivity.Flow(parameters)
                        }
                    }
                }
            }
        }

    /**
     * Same null and empty URL rule as getWebAction, but only two launch types exist, and the URL
     * is passed in by the caller instead of being read from the action.
     */
    fun getLiaisonWebAction(action: CommonActionLiaisonWeb, url: String?): Single<Mvvm.Flow> =
        Single.just(action.launchType).map { launchType ->
            when {
                url.isNullOrEmpty() -> {
                    Timber.e("Error url is empty or null for action: $action")
                    Mvvm.Flow.None
                }
                else -> {
                    when (launchType!!) {
                        CommonActionLiaisonWeb.LaunchType.INTERNAL -> {
                            FlowChromeCustomTabs(url)
                        }
                        CommonActionLiaisonWeb.LaunchType.EXTERNAL -> {
                            FlowWebExternalActivity(url)
                        }
                    }
                }
            }
        }

    fun getInternalAppLink(
        uri: Uri,
        name: String?,
        navigation: CommonActionInternalAppLink.Navigation
    ): Single<Mvvm.Flow> {
        // Routing is by the URI's authority alone; the path and query are left to the matched
        // module's toFlow.
        return when (uri.authority) {
            getAuthority(AppLink.MYCHART), "epic", getAuthority(AppLink.LOGIN) -> {
                // For all three authorities, an authenticated Epic flow takes priority; a null
                // result means no such flow applies, and each authority falls back to its own
                // handling.
                val epicMyChartFlow = epicMyChartFlowHandler.getAuthenticatedEpicFlow(uri)
                if (epicMyChartFlow != null) {
                    Single.just(epicMyChartFlow)
                } else {
                    when (uri.authority) {
                        "epic" -> {
                            // The "epic" fallback re-enters getFlowForAction with an action built
                            // from the URI, so that action goes through the full type dispatch and
                            // can throw synchronously like any other.
                            getFlowForAction(unauthMyChartDest.getDeepLinkCommonAction(uri, navigation), name)
                        }
                        getAuthority(AppLink.MYCHART) -> {
                            // The MyChart and login fallbacks are plain module flows wrapped in
                            // Single.just, built from the same URI and navigation mode.
                            Single.just(MyChartAppLink.toFlow(uri, navigation))
                        }
                        getAuthority(AppLink.LOGIN) -> {
                            Single.just(LoginAppLink.toFlow(uri, navigation))
                        }
                        else -> {
                            Timber.e(IllegalStateException("Unable to handle MyChart navigation $uri"))
                            Single.just(Mvvm.Flow.None)
                        }
                    }
                }
            }
            // Navigation decides the container: PUSH shows the fragment in the current screen and
            // MODAL opens a separate activity. The same choice repeats for the blog and the
            // placeholder below.
            getAuthority(AppLink.HOME) ->
                Single.just(
                    when (navigation) {
                        CommonActionInternalAppLink.Navigation.PUSH -> HomescreenMainFragment.Flow
                        CommonActionInternalAppLink.Navigation.MODAL -> HomescreenTabsActivity.FlowFromLink
                    }
                )
            getAuthority(AppLink.BLOG) ->
                Single.just(
                    when (navigation) {
                        // The blog receives the caller's name unchanged, and it may be null here.
                        CommonActionInternalAppLink.Navigation.PUSH -> BlogMainFragment.Flow(name)
                        CommonActionInternalAppLink.Navigation.MODAL -> BlogActivity.Flow(name)
                    }
                )
            // From here on, each feature module's toFlow builds and returns its own Single; some
            // take the caller's name and some ignore it.
            getAuthority(AppLink.LOCATIONS) ->
                LocationsAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.MEALPLANS) -> {
                MealPlansAppLink.toFlow(uri, navigation)
            }
            getAuthority(AppLink.DOCTORS) ->
                ProvidersAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.PROVIDER_LOGIN) ->
                ProviderLoginAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.MYCHART_NATIVE_LOGIN) ->
                MyChartNativeLoginAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.REFERRAL_WIDGET) ->
                ReferralWidgetAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.EVENTS) ->
                EventsAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.COFFEY_HEALTH_LIBRARY) ->
                HealthLibraryAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.INTRODUCTION) ->
                IntroAppLink.toFlow(uri, navigation)
            getAuthority(AppLink.MESSAGE) ->
                MessageAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.TERMS_OF_SERVICE) ->
                EulaAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.EXTERNAL_LINKS) ->
                ExternalLinksAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.PAGE) ->
                PageBuilderAppLink.toFlow(uri, navigation)
            getAuthority(AppLink.PATIENT_SIMPLIFIER) ->
                PatientSimplifierAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.PATIENT_SIMPLIFIER_SUMMARIES) ->
                PatientSimplifierSummariesAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.PATIENT_SIMPLIFIER_PROFILE) ->
                PatientSimplifierProfileAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.NUTRITION_SIMPLIFIER) ->
                NutritionSimplifierAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.DOCUMENT_SIMPLIFIER) ->
                DocumentSimplifierAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.WAYFINDING) ->
                WayfindingAppLink.toFlow(uri, navigation)
            getAuthority(AppLink.SPECIALTIES) ->
                SpecialtiesAppLink.toFlow(uri, navigation)
            getAuthority(AppLink.SEGMENTED_VIEW) ->
                SegmentedViewAppLink.toFlow(uri, navigation)
            getAuthority(AppLink.FLASH_VALET) ->
                ValetAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.WAYFINDING_GOZIO) ->
                GozioAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.MEDITATIONS) -> {
                MeditationsAppLink.toFlow(uri, navigation)
            }
            getAuthority(AppLink.MAP_WIDGET) ->
                MapWidgetAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.PICKER) -> {
                PickerAppLink.toFlow(uri, navigation)
            }
            getAuthority(AppLink.MULTIBLOGS) ->
                MultiBlogsAppLink.toFlow(uri, name, navigation)
            getAuthority(AppLink.WEBCLIENT) ->
                WebClientAppLink.toFlow(uri, name, navigation)
            // Both Zoom authorities lead to the same flow, and neither name nor navigation is
            // passed on.
            getAuthority(AppLink.ZOOM), getAuthority(AppLink.ZOOM_2) ->
                ZoomAppLink.toFlow(uri)
            else ->
                Single.just(
                    when (navigation) {
                        // Any authority not matched above gets a placeholder screen titled with
                        // the name, or with an empty string when the name is null, instead of an
                        // error.
                        CommonActionInternalAppLink.Navigation.PUSH -> PlaceholderFragment.Flow(name ?: "")
                        CommonActionInternalAppLink.Navigation.MODAL -> PlaceholderActivity.Flow(name ?: "")
                    }
                )
        }
    }

    /**
     * Returns true only when the action's link parses and either the login module or the MyChart
     * module accepts it; an unparseable link gives false.
     */
    override fun isInAppLinkMyChart(action: CommonActionInternalAppLink): Boolean {
        // linkUri can return null, which this treats as "not a MyChart link" rather than an
        // error.
        val linkUri = action.linkUri ?: return false

        return LoginAppLink.isValidUriForModule(linkUri) ||
            MyChartAppLink.isValidUriForModule(linkUri)
    }

    /**
     * Built on the first Epic web view link and reused for every later one; the initialization is
     * not synchronized.
     */
    private val paramJsonAdapter: JsonAdapter<EpicWebViewParameters> by lazy(LazyThreadSafetyMode.NONE) {
        moshi.adapter(EpicWebViewParameters::class.java)
    }

    /**
     * Falls back to EpicWebViewParameters.EMPTY when meta is absent, empty, not valid Base64, or
     * when Moshi's fromJson returns null. JSON that Moshi rejects by throwing is not caught here.
     */
    private fun Uri.parseUri(): EpicWebViewParameters {
        // The takeIf step treats a meta value that decodes to an empty string the same as a
        // missing one, so Moshi never sees empty input.
        decodeQueryParameter("meta")?.takeIf { it.isNotEmpty() }?.let { paramsJson ->
            paramJsonAdapter.fromJson(paramsJson)?.let { return it }
        }
        return EpicWebViewParameters.EMPTY
    }

    /**
     * Returns the named query parameter, Base64 decoded with DEFAULT flags and read as UTF-8 text,
     * or null on any failure.
     */
    private fun Uri.decodeQueryParameter(paramKey: String): String? {
        return try {
            // A missing key is signalled with IllegalStateException only so that it can be caught
            // and logged separately below; the caller just sees null.
            if (paramKey in queryParameterNames) {
                val codeParamEnc = getQueryParameter(paramKey)
                // Base64.DEFAULT accepts the standard alphabet with padding and tolerates line
                // breaks; bad input throws IllegalArgumentException, which lands in the general
                // catch.
                val codeParamB64 = Base64.decode(codeParamEnc, Base64.DEFAULT)
                String(codeParamB64)
            } else {
                throw IllegalStateException("No URI param key $paramKey in $path")
            }
        } catch (e: IllegalStateException) {
            Timber.e(e, "No matching param key $paramKey")
            null
        } catch (e: Exception) {
            Timber.e(e, "Error decoding WebClient URI parameter $paramKey")
            null
        }
    }

    private fun String.flag(flag: Boolean): String = if (flag) this else ""

    /**
     * Each entry pairs a destination with a string key; getInternalAppLink compares URI
     * authorities against getAuthority of these entries, so changing a key changes which links
     * reach that destination.
     */
    enum class AppLink(val apiKey: String) {
        BLOG("blog"),
        COFFEY_HEALTH_LIBRARY("coffey_health_library"),
        DOCTORS("doctors"),
        EVENTS("events"),
        EXTERNAL_LINKS("external_links"),
        FLASH_VALET("flash_valet"),
        HOME("home"),
        INTRODUCTION("introduction"),
        LOCATIONS("locations"),
        LOGIN("login"),
        MAP_WIDGET("find_a_location_map"),
        MEALPLANS("meal_plans"),
        MYCHART("mychart"),
        MYCHART_NATIVE_LOGIN("mychart_native_login"),
        MEDITATIONS("meditations"),
        MESSAGE("message"),
        PAGE("page"),
        PATIENT_SIMPLIFIER("patient_simplifier"),
        PATIENT_SIMPLIFIER_SUMMARIES("patient_simplifier_summaries"),
        PATIENT_SIMPLIFIER_PROFILE("patient_simplifier_profile"),
        NUTRITION_SIMPLIFIER("nutrition_simplifier"),
        DOCUMENT_SIMPLIFIER("document_simplifier"),
        PROVIDER_LOGIN("provider_login"),
        REFERRAL_WIDGET("referral"),
        SEGMENTED_VIEW("segmented_tabs"),
        SPECIALTIES("specialties"),
        PICKER("picker"),
        TERMS_OF_SERVICE("terms_of_service"),
        WAYFINDING("wayfinding"),
        WAYFINDING_GOZIO("gozio_wayfinding"),
        MULTIBLOGS("multi_blogs"),
        WEBCLIENT("webview"),
        ZOOM("zoom"),
        ZOOM_2("zoom2")
    }
}

internal val CommonActionHandlerImpl.AppLink.authority
    get() = apiKey

/**
 * Function form of [authority], as the router's branches call it.
 */
@JvmName("authorityOf")
internal fun getAuthority(appLink: CommonActionHandlerImpl.AppLink): String = appLink.authority
