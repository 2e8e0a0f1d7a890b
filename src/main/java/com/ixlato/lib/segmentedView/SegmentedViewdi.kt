/*
 * Wires the segmented view feature into Koin so its API service, URL parser, repository and view
 * model can be injected. The Retrofit service is built from an OkHttp client, a
 * SegmentedViewProvider's base URL and a Moshi instance, all resolved from the container. The
 * repository then receives that shared service. getMoshi builds a Moshi with the common JSON
 * adapters plus Kotlin reflection support.
 */
package com.ixlato.lib.segmentedView

import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.segmentedView.api.SegmentedViewApiService
import com.ixlato.lib.segmentedView.api.SegmentedViewRepository
import com.ixlato.lib.segmentedView.api.SegmentedViewRepositoryImpl
import com.ixlato.lib.segmentedView.data.SegmentedUrlParserImpl
import com.ixlato.lib.segmentedView.data.SegmentedViewUrlParser
import com.ixlato.lib.segmentedView.ui.SegmentedViewViewModel
import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

val segmentedViewModule = module {
    // Registered as a single, so one service instance is shared. OkHttpClient,
    // SegmentedViewProvider and Moshi must be registered in another module, or resolution fails on
    // first injection.
    single<SegmentedViewApiService> {
        buildApiService(
            okHttpClient = get(),
            apiProvider = get(),
            moshi = get(),
        )
    }

    single<SegmentedViewUrlParser> {
        SegmentedUrlParserImpl(
            moshi = get()
        )
    }

    single<SegmentedViewRepository> {
        SegmentedViewRepositoryImpl(
            apiService = get(),
        )
    }

    // Registered as a factory, so every request gets a new view model and screens never share its
    // state.
    factory {
        SegmentedViewViewModel(
            actionHandler = get<CommonActionHandler>(),
            schedulerRx2 = get<IObservableSchedulerRx2>(),
            errorHandler = get<Mvvm.ErrorHandler>(),
        )
    }
}

fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn,
): Moshi {

    // Moshi tries factories in the order they were added, so the reflective
    // KotlinJsonAdapterFactory only handles types the common adapters do not claim.
    val moshi = Moshi.Builder().addCommonJsonAdapters(
        useDeserializationFallbackItems = useDeserializationFallbackItems,
        featureFlagsRepository = featureFlagsRepository,
    ).add(KotlinJsonAdapterFactory()).build()

    return moshi
}

fun buildApiService(
    okHttpClient: OkHttpClient,
    apiProvider: SegmentedViewProvider,
    moshi: Moshi
): SegmentedViewApiService {
    // Retrofit rejects a base URL whose path does not end in a slash. The RxJava2 adapter lets
    // service methods return Rx2 types, and the Moshi converter parses response bodies.
    return Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build().create(SegmentedViewApiService::class.java)
}
