/*
 * Registers the app's dependency graph with Koin as a single module, mapping each type to how it
 * is built. Most entries are lazily created singletons with no-argument constructors, while
 * `viewModel` entries get a fresh instance per ViewModel owner. A few entries depend on others
 * through `get()`, which Koin resolves by the required type whenever the entry is first built.
 * Several interface bindings reuse an already registered singleton, so all callers share one
 * object's state. Declaration order inside the block does not matter, because resolution happens
 * on request rather than when the module loads.
 */
package com.ixlato.app.enterprise

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.api.AppApi
import com.ixlato.app.enterprise.api.AppApiService
import com.ixlato.app.enterprise.api.AppRepository
import com.ixlato.app.enterprise.debug.ChuckerProvider
import com.ixlato.app.enterprise.debug.DraftStateProvider
import com.ixlato.app.enterprise.debug.flags.FeatureFlagsViewModel
import com.ixlato.app.enterprise.providers.AppLinkHandler
import com.ixlato.app.enterprise.providers.NotificationsAppStateProviderImpl
import com.ixlato.app.enterprise.providers.ToolbarProvider
import com.ixlato.app.enterprise.ui.alerts.MyChartAlertViewModel
import com.ixlato.app.enterprise.ui.blog.BlogHomeScrollerViewModel
import com.ixlato.app.enterprise.ui.splash.SplashViewModel
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.blog.BlogProvider
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.common.action.UnauthMyChartDest
import com.ixlato.lib.component.DhLifecycleTracker
import com.ixlato.lib.component.toolbar.DhToolbarHelper
import com.ixlato.lib.component.toolbar.DhToolbarProvider
import com.ixlato.lib.eone.remoteconfig.EoneRemoteConfigProvider
import com.ixlato.lib.eula.EulaProvider
import com.ixlato.lib.events.EventsProvider
import com.ixlato.lib.externalLinks.ExternalLinksProvider
import com.ixlato.lib.gozio.GozioProvider
import com.ixlato.lib.homescreen.HomescreenMoshiProvider
import com.ixlato.lib.homescreen.HomescreenProvider
import com.ixlato.lib.homescreen.api.InitialScreenProvider
import com.ixlato.lib.introduction.IntroProvider
import com.ixlato.lib.library.coffey.HealthLibraryCoffeyProvider
import com.ixlato.lib.locations.LocationsProvider
import com.ixlato.lib.login.EpicLoginSuccessHandler
import com.ixlato.lib.login.EpicMyChartFlowHandler
import com.ixlato.lib.login.LoginProvider
import com.ixlato.lib.login.MyChartAuthStatusProvider
import com.ixlato.lib.mapWidget.MapWidgetProvider
import com.ixlato.lib.mealplans.MealPlansProvider
import com.ixlato.lib.meditations.MeditationsProvider
import com.ixlato.lib.message.MessageProvider
import com.ixlato.lib.milton.common.badge.CommonBadgeProvider
import com.ixlato.lib.milton.common.debug.DebugProvider
import com.ixlato.lib.milton.mychart.MyChartIdleTimerResetter
import com.ixlato.lib.milton.setu.MyChartFcmPushProvider
import com.ixlato.lib.milton.shared.common.SharedApiProvider
import com.ixlato.lib.mvp2.Mvp
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.mvvm.flowhandler.FlowHandler
import com.ixlato.lib.mychart.MyChartProvider
import com.ixlato.lib.notifications.DhNotificationsSingleton
import com.ixlato.lib.pagebuilder.PageBuilderMoshiProvider
import com.ixlato.lib.pagebuilder.PageBuilderProvider
import com.ixlato.lib.picker.PickerProvider
import com.ixlato.lib.providerLogin.ProviderLoginProvider
import com.ixlato.lib.providers.ProvidersProvider
import com.ixlato.lib.push.fcm.DhFcmProvider
import com.ixlato.lib.referralWidget.ReferralWidgetProvider
import com.ixlato.lib.rideshare.RideshareProvider
import com.ixlato.lib.segmentedView.SegmentedViewProvider
import com.ixlato.lib.specialties.SpecialtiesProvider
import com.ixlato.lib.valet.ValetProvider
import com.ixlato.lib.wayfinding.WayfindingProvider
import com.ixlato.lib.webclient.WebClientProvider
import com.ixlato.lib.webview.DhWebViewSingleton
import com.ixlato.lib.zoom.ZoomProvider
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import com.ixlato.lib.milton.common.theme.CommonThemeProvider

val appModule = module {

    single { ApiProvider() }
    // BASIC logs only the request line and the response status line, with no headers or bodies.
    single {
        HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.BASIC)
    }

    single { OkHttpClient() }

    single { Mvvm.ErrorHandler() }
    single { Mvp.ErrorHandler() }

    single { DraftStateProvider() }

    // console service
    single{ ChuckerProvider.initChucker()}

    // moshi (deserialization -> kotlin/java)
    single<Moshi> {
        val moshi = Moshi.Builder()
        moshi
            .add(KotlinJsonAdapterFactory())
            .build()
    }

    // This needs the `ApiProvider` singleton above; the AppApi implementation produced by
    // `myProvider.create` is created once and wrapped, so every consumer shares the same service.
    single {
        val apiProvider: ApiProvider = get()
        AppApiService(apiProvider.myProvider.create(AppApi::class.java))
    }

    single { AppRepository() }
    single { EoneRemoteConfigProvider() }
    single { CommonActionHandler() }
    single { UnauthMyChartDest() }

    single { HomescreenProvider() }
    single { HomescreenMoshiProvider() }
    single { ToolbarProvider() }
    // These three bindings all return the one `ToolbarProvider` singleton, so the style listener,
    // navigation listener and webview provider are the same object with shared state.
    single<DhToolbarProvider.StyleListener> { get<ToolbarProvider>() }
    single<DhToolbarHelper.NavigationListener> { get<ToolbarProvider>() }
    single<DhWebViewSingleton.Provider> { get<ToolbarProvider>() }

    // Each of the four `get()` calls is resolved by the parameter type of `SplashViewModel`'s
    // constructor, and resolution fails at runtime if any type is unregistered.
    viewModel { SplashViewModel(get(), get(), get(), get()) }
    viewModel { MyChartAlertViewModel(get()) }

    single { EpicLoginSuccessHandler() }
    single { BlogProvider() }
    single { LocationsProvider() }
    single { LoginProvider() }
    // Callers asking for the `MyChartAuthStatusProvider` interface get the nested
    // `EpicAuthStatusProvider`, a separate object from the `LoginProvider` singleton above.
    single<MyChartAuthStatusProvider> { LoginProvider.EpicAuthStatusProvider() }
    single { MealPlansProvider() }

    single { IntroProvider() }
    single { SpecialtiesProvider() }
    single { ProvidersProvider() }
    single { SegmentedViewProvider() }
    single { ProviderLoginProvider() }
    single { ReferralWidgetProvider() }
    single { MapWidgetProvider() }
    single { DhFcmProvider() }
    single { MyChartFcmPushProvider() }
    single { EventsProvider() }

    single { AppLinkHandler() }


    single { HealthLibraryCoffeyProvider() }

    single { MyChartProvider() }

    single { RideshareProvider() }

    // common
    single { CommonThemeProvider() }

    // messages
    single { MessageProvider() }

    // badges
    single { CommonBadgeProvider() }

    single { DhLifecycleTracker() }
    // The listener wraps the `DhLifecycleTracker` singleton, so it sees the same tracker that
    // receives the activity callbacks.
    single<DhNotificationsSingleton.AppStateListener> {
        NotificationsAppStateProviderImpl(androidContext(), get(), get<DhLifecycleTracker>())
    }

    single { ExternalLinksProvider() }

    single { WayfindingProvider() }

    single { SharedApiProvider() }
    single { ValetProvider() }
    single { PickerProvider() }

    single { DhTracker() }

    // Like the splash entry, both dependencies are resolved by constructor parameter type for each
    // new ViewModel.
    viewModel { FeatureFlagsViewModel(get(), get()) }
    single { PageBuilderProvider() }
    // Its one constructor argument is looked up in the graph by parameter type when this singleton
    // is first requested.
    single { PageBuilderMoshiProvider(get()) }

    single { EulaProvider() }

    single { MeditationsProvider() }

    single { MyChartIdleTimerResetter() }
    single { DebugProvider() }
    single { GozioProvider() }
    single { ZoomProvider() }
    single { WebClientProvider() }

    viewModel { BlogHomeScrollerViewModel(get()) }

    // Both entries come from factory functions, and the explicit types register each result under
    // that type rather than under its runtime class.
    single<FlowHandler> { FlowHandler.Provider.provideFlowHandler() }
    single<EpicMyChartFlowHandler> { FlowHandler.Provider.provideEpicMyChartFlowHandler() }

    single { InitialScreenProvider() }
}
