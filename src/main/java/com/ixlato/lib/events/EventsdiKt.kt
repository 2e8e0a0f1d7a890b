/*
 * Koin wiring for the events feature: a single shared API service and repository, plus view models
 * created for each owner. The API service is a Retrofit client built from the OkHttpClient,
 * EventsProvider and Moshi held in the container. The repository and view models get their
 * dependencies through get(), which resolves each one by type.
 */
@file:JvmName("EventsdiKt")

package com.ixlato.lib.events

import com.ixlato.lib.events.api.EventsApiService
import com.ixlato.lib.events.api.EventsRepository
import com.ixlato.lib.events.api.EventsRepositoryImpl
import com.ixlato.lib.events.ui.detail.EventsDetailViewModel
import com.ixlato.lib.events.ui.main.EventsMainViewModel
import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

val eventsModule = module {

    single {
        buildApiService(
            okHttpClient = get(),
            apiProvider = get(),
            moshi = get()
        )
    }

    // Bound to the interface so that consumers depend on EventsRepository rather than on the
    // implementation.
    single<EventsRepository> {
        EventsRepositoryImpl(
            get(),
            get(),
            get()
        )
    }

    // Each positional get() is resolved by the type of its constructor parameter, so the arguments
    // follow the constructor's order.
    viewModel {
        EventsMainViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            savedStateHandle = get()
        )
    }

    viewModel {
        EventsDetailViewModel(
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
}

/* Moshi */

fun getMoshi(
    useDeserializationFallbackItems: Boolean = false, // Don't do any tricks by default
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi = Moshi.Builder()
    .addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository)
    .add(KotlinJsonAdapterFactory())
    .build()

/**
 * Retrofit rejects a baseUrl that doesn't end in "/", so EventsProvider.baseUrl must end with one.
 * Responses are decoded with the given Moshi, and the service methods return RxJava 2 types.
 */
fun buildApiService(
    okHttpClient: OkHttpClient,
    apiProvider: EventsProvider,
    moshi: Moshi
): EventsApiService = Retrofit.Builder()
    .client(okHttpClient)
    .baseUrl(apiProvider.baseUrl)
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .addConverterFactory(MoshiConverterFactory.create(moshi))
    .build()
    .create(EventsApiService::class.java)
