/*
 * Wires the locations feature into Koin, with one shared API service and repository and new view
 * models on each request. buildApiService builds the service from an OkHttpClient, a
 * LocationsProvider base URL and a Moshi, all taken from the container. getMoshi builds a Moshi
 * with the adapters from addCommonJsonAdapters first and the Kotlin reflection adapter last.
 */
package com.ixlato.lib.locations

import com.ixlato.lib.locations.api.LocationsApiService
import com.ixlato.lib.locations.api.LocationsRepository
import com.ixlato.lib.locations.api.LocationsRepositoryImpl
import com.ixlato.lib.locations.ui.category.LocationsCategoryViewModel
import com.ixlato.lib.locations.ui.common.paging.LocationsSearchPaginationModel
import com.ixlato.lib.locations.ui.detail.LocationsDetailViewModel
import com.ixlato.lib.locations.ui.main.LocationsMainViewModel
import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.paging.PaginationModel
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

val locationsModule = module {
    // Declared with single, so the service and repository are built once and shared by every view
    // model.
    single<LocationsApiService> { buildApiService(get(), get(), get()) }
    single<LocationsRepository> { LocationsRepositoryImpl(get(), get(), get()) }
    factory<LocationsMainViewModel> {
        // Declared with factory, so each request builds a new view model with its own
        // LocationsSearchPaginationModel, loading pages on the scheduler bound under
        // KOIN_SCHEDULER_QUALIFIER.
        LocationsMainViewModel(
            get(),
            LocationsSearchPaginationModel(
                get(),
                schedulerForLock = get(PaginationModel.KOIN_SCHEDULER_QUALIFIER)
            ),
            get(),
            get(),
            get(),
            tracker = get(),
            savedStateHandle = get()
        )
    }
    factory<LocationsCategoryViewModel> {
        LocationsCategoryViewModel(
            get(),
            LocationsSearchPaginationModel(
                get(),
                schedulerForLock = get(PaginationModel.KOIN_SCHEDULER_QUALIFIER)
            ),
            get(),
            get(),
            get(),
            tracker = get(),
            savedStateHandle = get()
        )
    }
    // The location id is passed in as a parameter when the view model is requested, not resolved
    // from the container.
    factory<LocationsDetailViewModel> { (locationId: String) ->
        LocationsDetailViewModel(locationId, get(), get(), get(), get(), get())
    }
}

/**
 * Moshi checks adapters in the order they were added, so the adapters from addCommonJsonAdapters
 * win over KotlinJsonAdapterFactory for the types they handle.
 */
fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi =
    Moshi.Builder()
        .addCommonJsonAdapters(
            useDeserializationFallbackItems,
            featureFlagsRepository
        )
        .add(KotlinJsonAdapterFactory())
        .build()

fun buildApiService(
    okHttpClient: OkHttpClient,
    apiProvider: LocationsProvider,
    moshi: Moshi
): LocationsApiService {

    // The RxJava2 call adapter lets service methods return RxJava 2 types.
    return Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.getBaseUrl())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(LocationsApiService::class.java)
}
