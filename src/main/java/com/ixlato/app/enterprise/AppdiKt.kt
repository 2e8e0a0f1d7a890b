/*
 * Wires the app's Koin singletons and builds the JSON and HTTP stack they share. appModule
 * registers every definition of this package: each as a single, so each type is created once, on
 * its first lookup, and reused afterwards, and the four view models as view models. getMoshi chains
 * the library adapter registrations onto one Moshi builder.
 * buildApiService hands that Moshi to Retrofit, together with an OkHttp client and the ApiProvider
 * base URL, to produce AppApiService. The get() calls inside definitions are resolved when an
 * instance is first created, so registration order here does not matter, but every requested type
 * must be bound in some loaded module.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.api.AppApiService
import com.ixlato.app.enterprise.ui.alerts.AlertSectionStyle
import com.ixlato.app.enterprise.ui.blog.BlogHomeScrollerProperties
import com.ixlato.lib.homescreen.HomescreenMoshiProvider
import com.ixlato.lib.homescreen.addHomeScreenJsonAdapters
import com.ixlato.lib.introduction.addIntroJsonAdapters
import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.flags.FeatureFlaggedFactory
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.mychart.addMyChartJsonAdapters
import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory
import com.ixlato.lib.pagebuilder.PageBuilderMoshiProvider
import com.ixlato.lib.pagebuilder.addPageBuilderJsonAdapters
import com.ixlato.lib.providers.addProvidersJsonAdapters
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

val appModule: Module = module {
    single(definition = AppApiProviderDefinition)
    single(definition = AppApiServiceFactory)
    single(definition = AppLinkHandlerSingle)
    single(definition = AppRepositoryDefinition)
    single(definition = AppStateListenerDefinition)
    single(definition = BlogProviderDefinition)
    single(definition = ChuckerProviderFactory)
    single(definition = CommonActionHandlerDefinition)
    single(definition = CommonBadgeProviderSingle)
    single(definition = CommonThemeProviderSingle)
    single(definition = DebugProviderDefinition)
    single(definition = DhLifecycleTrackerSingle)
    // Both toolbar listener definitions return the ToolbarProvider single, so the style listener,
    // the navigation listener and ToolbarProvider are one shared instance.
    single(definition = DhToolbarNavigationListenerDefinition)
    single(definition = DhToolbarStyleListenerDefinition)
    single(definition = DhTrackerDefinition)
    single(definition = DhWebViewProviderDefinition)
    single(definition = DraftStateProviderFactory)
    single(definition = EoneRemoteConfigProviderDefinition)
    single(definition = EpicLoginSuccessHandlerDefinition)
    single(definition = EpicMyChartFlowHandlerFactory)
    single(definition = ErrorHandlerDefinition)
    single(definition = EulaProviderDefinition)
    single(definition = EventsProviderSingle)
    single(definition = ExternalLinksProviderDefinition)
    single(definition = FcmProviderSingle)
    single(definition = GeminiFlowHandlerFactory)
    single(definition = GozioProviderFactory)
    single(definition = HealthLibraryCoffeyProviderSingle)
    single(definition = HomescreenMoshiProviderDefinition)
    single(definition = HomescreenProviderDefinition)
    single(definition = HttpLoggingInterceptorDefinition)
    single(definition = InitialScreenProviderFactory)
    single(definition = IntroProviderDefinition)
    single(definition = LocationsProviderDefinition)
    single(definition = LoginProviderDefinition)
    single(definition = MapWidgetProviderSingle)
    single(definition = MealPlansProviderDefinition)
    single(definition = MeditationsProviderDefinition)
    single(definition = MessageProviderSingle)
    single(definition = MoshiFactory)
    single(definition = MvvmErrorHandlerSingle)
    single(definition = MyChartAuthStatusProviderDefinition)
    single(definition = MyChartFcmPushProviderSingle)
    single(definition = MyChartIdleTimerResetterDefinition)
    single(definition = MyChartProviderSingle)
    single(definition = OkHttpClientDefinition)
    single(definition = PageBuilderMoshiProviderDefinition)
    single(definition = PageBuilderProviderDefinition)
    single(definition = PickerProviderDefinition)
    single(definition = ProviderLoginProviderSingle)
    single(definition = ProvidersProviderSingle)
    single(definition = ReferralWidgetProviderSingle)
    single(definition = RideshareProviderSingle)
    single(definition = SegmentedViewProviderSingle)
    single(definition = SharedApiProviderDefinition)
    single(definition = SpecialtiesProviderDefinition)
    single(definition = ToolbarProviderDefinition)
    single(definition = UnauthMyChartDestDefinition)
    single(definition = ValetProviderDefinition)
    single(definition = WayfindingProviderDefinition)
    single(definition = WebClientProviderFactory)
    single(definition = ZoomProviderFactory)
    // A view model is created for each owner that asks for one (a SavedStateHandle comes with it).
    viewModel(definition = BlogHomeScrollerViewModelFactory)
    viewModel(definition = FeatureFlagsViewModelDefinition)
    viewModel(definition = MyChartAlertViewModelDefinition)
    viewModel(definition = SplashViewModelDefinition)
}

/**
 * Registers the app's own page property subtypes on the polymorphic factory.
 */
fun SemiSafePolymorphicJsonAdapterFactory<PageProperty>.addAppPagePropertySubtypes(
    featureFlagsRepository: SharedFeatureFlagsRepository
): SemiSafePolymorphicJsonAdapterFactory<PageProperty> =
    withSubtype(AlertSectionStyle::class.java, "mychart_alerts")
        .withSubtype(BlogHomeScrollerProperties::class.java, "blog_scroller")

/**
 * Moshi consults factories in the order they were added, so the library adapters win, and
 * KotlinJsonAdapterFactory, added last, handles by reflection any Kotlin class no earlier factory
 * claimed. useDeserializationFallbackItems is passed on to the common, MyChart and page-builder
 * adapters.
 */
fun getMoshi(
    useDeserializationFallbackItems: Boolean,
    featureFlagsRepository: SharedFeatureFlagsRepository,
    homescreenMoshiProvider: HomescreenMoshiProvider,
    pageBuilderMoshiProvider: PageBuilderMoshiProvider,
): Moshi {
    return Moshi.Builder()
        .addCommonJsonAdapters(
            useDeserializationFallbackItems = useDeserializationFallbackItems,
            featureFlagsRepository = featureFlagsRepository
        )
        .addHomeScreenJsonAdapters(homescreenMoshiProvider)
        .addProvidersJsonAdapters()
        .addMyChartJsonAdapters(
            useFallbackItems = useDeserializationFallbackItems
        )
        .add(FeatureFlaggedFactory(featureFlagsRepository))
        .addPageBuilderJsonAdapters(
            pageBuilderMoshiProvider = pageBuilderMoshiProvider,
            featureFlagsRepository = featureFlagsRepository,
            useFallbackItems = useDeserializationFallbackItems
        )
        .addIntroJsonAdapters()
        .add(KotlinJsonAdapterFactory())
        .build()
}

/**
 * Retrofit generates the AppApiService implementation. The RxJava2 adapter lets service methods
 * return Rx types, and the converter uses the given Moshi for request and response bodies.
 * apiProvider.baseUrl is read once here, so changing it later does not affect a service that is
 * already built, and Retrofit rejects a base URL whose path does not end in a slash.
 */
fun buildApiService(
    okHttpClient: OkHttpClient,
    apiProvider: ApiProvider,
    moshi: Moshi
): AppApiService {
    return Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(AppApiService::class.java)
}
