/*
 * Registers the wayfinding dependency graph with Koin and builds its network clients. The
 * provider's base URL feeds two HTTP stacks: a shared network-calls repository wrapped for Rx, and
 * a Retrofit service using the graph's OkHttpClient and Moshi. Both go into
 * WayfindingRepositoryImpl, which the screen view models receive through constructor injection.
 */
package com.ixlato.lib.wayfinding

import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.milton.shared.common.getKtor
import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRepository
import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRxWrapper
import com.ixlato.lib.wayfinding.api.WayfindingApiService
import com.ixlato.lib.wayfinding.api.WayfindingRepository
import com.ixlato.lib.wayfinding.api.WayfindingRepositoryImpl
import com.ixlato.lib.wayfinding.ui.main.WayfindingMainViewModel
import com.ixlato.lib.wayfinding.ui.path.WayfindingPathViewModel
import com.ixlato.lib.wayfinding.ui.select.categories.WayfindingCategoriesViewModel
import com.ixlato.lib.wayfinding.ui.select.waypoints.WayfindingWaypointsViewModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

val wayfindingModule = module {
    // The qualifier separates this instance from any unqualified SharedNetworkCallsRepository, so
    // it must be looked up by the same name, as the Rx wrapper below does.
    single<SharedNetworkCallsRepository>(named("wayfindingRepo")) {
        SharedNetworkCallsRepository(
            get(),
            get<WayfindingProvider>().baseUrl.getKtor(),
            get()
        )
    }

    single<SharedNetworkCallsRxWrapper>(named("wayfinding")) { SharedNetworkCallsRxWrapper(get(named("wayfindingRepo"))) }
    single { buildApiService(get(), get(),get()) }
    // The second argument must be the named Rx wrapper; a plain get() would not resolve the
    // qualified definition.
    single<WayfindingRepository> {
        WayfindingRepositoryImpl(
            get(),
            get(named("wayfinding")),
            get(),
            get(),
        )
    }
    // Factories give each injection a fresh view model, while the repository and services stay
    // singletons shared by all of them.
    factory { WayfindingMainViewModel(get(), get(), get(), get(), savedStateHandle = get()) }
    factory { WayfindingCategoriesViewModel(get(), get(), get(), get(), savedStateHandle = get()) }
    factory { WayfindingWaypointsViewModel(get(), get(), get(), get(), savedStateHandle = get()) }
    factory { WayfindingPathViewModel(get(), get(), get(), get()) }
}

fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi {
    // Moshi checks adapters in the order they were added, so the common adapters take priority and
    // the reflective Kotlin factory only handles types they don't cover.
    return Moshi.Builder()
        .addCommonJsonAdapters(
            useDeserializationFallbackItems = useDeserializationFallbackItems,
            featureFlagsRepository = featureFlagsRepository
        )
        .add(KotlinJsonAdapterFactory()).build()
}

fun buildApiService(
    okHttpClient: OkHttpClient,
    apiProvider: WayfindingProvider,
    moshi: Moshi
): WayfindingApiService {
    // The RxJava2 call adapter lets WayfindingApiService methods return Rx types, and Moshi
    // converts the request and response bodies.
    return Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(WayfindingApiService::class.java)
}
