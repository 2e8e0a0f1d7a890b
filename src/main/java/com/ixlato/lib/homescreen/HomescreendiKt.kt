/*
 * Wires the homescreen feature into a Koin container and builds the JSON and HTTP setup it depends
 * on. The module declares shared repositories and per-request view models. Their constructor
 * arguments are resolved by type from the same container, so the service from buildApiService
 * receives whatever Moshi instance the container supplies. getMoshi stacks adapter factories in a
 * fixed order, and Moshi asks factories in the order they were added, so the feature-flag factory
 * is consulted before the Kotlin reflection factory and the homescreen polymorphic adapters.
 * DEFAULT_HOMESCREEN_TYPES and addHomescreenPagePropertySubtypes list the same five type labels,
 * so a new layout label belongs in both.
 */
package com.ixlato.lib.homescreen

import com.ixlato.lib.homescreen.api.AppLaunchCounter
import com.ixlato.lib.homescreen.api.AppLaunchCounterImpl
import com.ixlato.lib.homescreen.api.AppPopupVisibilityRepository
import com.ixlato.lib.homescreen.api.AppPopupVisibilityRepositoryImpl
import com.ixlato.lib.homescreen.api.AppReviewRepository
import com.ixlato.lib.homescreen.api.AppReviewRepositoryImpl
import com.ixlato.lib.homescreen.api.AppSystemMessageRepository
import com.ixlato.lib.homescreen.api.AppSystemMessageRepositoryImpl
import com.ixlato.lib.homescreen.api.AppSystemMessageSaverRepository
import com.ixlato.lib.homescreen.api.AppSystemMessageSaverRepositoryImpl
import com.ixlato.lib.homescreen.api.HomescreenApiService
import com.ixlato.lib.homescreen.api.HomescreenLocalStorage
import com.ixlato.lib.homescreen.api.HomescreenLocalStorageImpl
import com.ixlato.lib.homescreen.api.HomescreenRepository
import com.ixlato.lib.homescreen.api.HomescreenRepositoryImpl
import com.ixlato.lib.homescreen.api.responses.drawer.DrawerItem
import com.ixlato.lib.homescreen.model.properties.HomeProperties
import com.ixlato.lib.homescreen.model.properties.HomePropertiesDefault
import com.ixlato.lib.homescreen.model.properties.HomePropertiesHero
import com.ixlato.lib.homescreen.ui.drawer.DrawerViewModel
import com.ixlato.lib.homescreen.ui.drawer.icon.DrawerIconViewModel
import com.ixlato.lib.homescreen.ui.main.HomescreenMainViewModel
import com.ixlato.lib.homescreen.ui.systemmessage.AppSystemMessage
import com.ixlato.lib.homescreen.ui.tabs.HomescreenTabsViewModel
import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.common.withSubtypes
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.flags.FeatureFlaggedFactory
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.mychart.addMyChartJsonAdapters
import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Define Homescreen dependencies
 *
 */
val homescreenModule = module {
    // single keeps one service for the container's lifetime. Its three arguments, an OkHttpClient,
    // a HomescreenProvider and a Moshi, are looked up by type the first time the service is
    // requested.
    single { buildApiService(get(), get(), get()) }
    // The cast registers the instance under the interface type, which is the type other
    // definitions ask for with get(). Without it, a get() for HomescreenLocalStorage would not
    // match this definition; the singles below follow the same pattern.
    single { HomescreenLocalStorageImpl(androidContext(), get()) as HomescreenLocalStorage }
    single { HomescreenRepositoryImpl(get(), get(), get(), get()) as HomescreenRepository }
    // The preferences file is created from the application context before the repository is built,
    // so the repository receives ready storage rather than a context.
    single { AppPopupVisibilityRepositoryImpl(AppPopupVisibilityRepositoryImpl.createSharedPrefs(androidContext()), get()) as AppPopupVisibilityRepository }
    single { AppLaunchCounterImpl(AppLaunchCounterImpl.createSharedPrefs(androidContext())) as AppLaunchCounter }
    single { AppSystemMessageRepositoryImpl(get(), get()) as AppSystemMessageRepository }
    single { AppSystemMessageSaverRepositoryImpl(androidContext(), get()) as AppSystemMessageSaverRepository }
    single { AppReviewRepositoryImpl(androidContext(), get()) as AppReviewRepository }

    // factory builds a new view model on every request, so each screen gets fresh state while
    // sharing the singleton repositories above. Each of the thirteen get() calls is resolved by
    // the type of the constructor parameter in its position.
    factory {
        HomescreenMainViewModel(
                get(), get(), get(),
                get(), get(), get(),
                get(), get(), get(),
                get(), get(), get(),
                get()
        )
    }
    // Also created anew per request; the container keeps no reference to it.
    factory { DrawerIconViewModel(get(), get(), get()) }
    factory {
        DrawerViewModel(
                get(), get(), get(),
                get(), get(), get(),
                get()
        )
    }
    // Like the other view models, each of its seven arguments is looked up by the parameter type
    // at that position, so any constructor change must be matched here.
    factory { HomescreenTabsViewModel(get(), get(), get(), get(), get(), get(), get()) }

}

/**
 * Maps each JSON "type" label to the class it decodes into. Four layout labels share
 * HomePropertiesDefault, and only "hero" selects HomePropertiesHero. For example, an item with
 * type "card_vertical" becomes a HomePropertiesDefault. addHomeScreenJsonAdapters passes this map
 * to the HomeProperties factory.
 */
val DEFAULT_HOMESCREEN_TYPES: Map<String, Class<out HomeProperties>> = mapOf(
        "card_horizontal" to HomePropertiesDefault::class.java,
        "card_vertical" to HomePropertiesDefault::class.java,
        "flat_horizontal" to HomePropertiesDefault::class.java,
        "flat_vertical" to HomePropertiesDefault::class.java,
        "hero" to HomePropertiesHero::class.java
)

/**
 * Registers the same five labels for the PageProperty base type, so a page property tagged
 * "flat_horizontal" decodes as HomePropertiesDefault, just as it does under HomeProperties. It
 * returns the factory so further calls can chain.
 */
fun SemiSafePolymorphicJsonAdapterFactory<PageProperty>.addHomescreenPagePropertySubtypes(): SemiSafePolymorphicJsonAdapterFactory<PageProperty> {
    return this.withSubtype(HomePropertiesDefault::class.java, "card_horizontal")
            .withSubtype(HomePropertiesDefault::class.java, "card_vertical")
            .withSubtype(HomePropertiesDefault::class.java, "flat_horizontal")
            .withSubtype(HomePropertiesDefault::class.java, "flat_vertical")
            .withSubtype(HomePropertiesHero::class.java, "hero")
}

/**
 * Add all the Json adapters for Homescreen.
 * This also includes adding the Page property adapters, since they are all in the
 * Homescreen project
 *
 */

fun Moshi.Builder.addHomeScreenJsonAdapters(
        homescreenMoshiProvider: HomescreenMoshiProvider): Moshi.Builder = DrawerItem
        .addMoshiAdapters(this)
        .add(
                homescreenMoshiProvider
                        .addTypeToJsonAdapter(
                                SemiSafePolymorphicJsonAdapterFactory
                                        .of(HomeProperties::class.java, "type")
                                        .withSubtypes(DEFAULT_HOMESCREEN_TYPES))
        )
        .add(
                SemiSafePolymorphicJsonAdapterFactory
                        .of(AppSystemMessage.HideRules::class.java, "type")
                        .withSubtype(AppSystemMessage.Permanent::class.java, "permanent")
                        .withSubtype(AppSystemMessage.PeriodicTime::class.java, "periodic_time")
                        .withSubtype(AppSystemMessage.PeriodicAppLaunches::class.java, "periodic_app_launches")
        )
        .add(
                SemiSafePolymorphicJsonAdapterFactory
                        .of(AppSystemMessageRepository.SystemMessageState::class.java, "type")
                        .withSubtype(AppSystemMessageRepository.SystemMessageState.Positive::class.java, "positive")
                        .withSubtype(AppSystemMessageRepository.SystemMessageState.Negative::class.java, "negative")
                        .withSubtype(AppSystemMessageRepository.SystemMessageState.NotShown::class.java, "not_shown")
        )
        .addPagePropertyAdapters(homescreenMoshiProvider)


/**
 * Provides a Moshi instance with all the necessary adapters
 *
 * @param homescreenMoshiProvider Supplies the homescreen specific type adapters
 * @param useDeserializationFallbackItems Used when deserializing, and allows a fallback
 * @param featureFlagsRepository Used when deserializing, a repository for checking feature flags
 */
fun getMoshi(
        homescreenMoshiProvider: HomescreenMoshiProvider,
        useDeserializationFallbackItems: Boolean = false,
        featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi =
        Moshi.Builder()
                .add(FeatureFlaggedFactory(featureFlagsRepository))
                .add(KotlinJsonAdapterFactory())
                .addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository)
                .addHomeScreenJsonAdapters(homescreenMoshiProvider)
                .addMyChartJsonAdapters(useDeserializationFallbackItems)
                .build()

/**
 * Retrofit builds a proxy implementation of HomescreenApiService. The RxJava2 call adapter lets
 * its methods return RxJava 2 types, and the Moshi converter reads and writes bodies with every
 * adapter in the given Moshi. Retrofit rejects a base URL whose path does not end in a slash, so
 * getBaseUrl must supply one.
 */
fun buildApiService(okHttpClient: OkHttpClient, apiProvider: HomescreenProvider, moshi: Moshi): HomescreenApiService =
        Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(apiProvider.getBaseUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()
                .create(HomescreenApiService::class.java)
