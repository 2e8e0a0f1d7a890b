/*
 * Registers the specialties feature in Koin: the API service and repository are singletons shared
 * by all screens, while each view model request builds a new instance. buildApiService turns an
 * OkHttpClient, a SpecialtiesProvider and a Moshi taken from the container into a Retrofit client.
 */
@file:JvmName("SpecialtiesdiKt")

package com.ixlato.lib.specialties

import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.paging.PaginationModel
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.specialties.api.SpecialtiesApiService
import com.ixlato.lib.specialties.api.SpecialtiesPaginationModel
import com.ixlato.lib.specialties.api.SpecialtiesRepository
import com.ixlato.lib.specialties.api.SpecialtiesRepositoryImpl
import com.ixlato.lib.specialties.ui.detail.SpecialtiesDetailViewModel
import com.ixlato.lib.specialties.ui.main.SpecialtiesMainViewModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

val specialtiesModule = module {
    // Created once on first request, so the provider's base URL is read only at that moment.
    single<SpecialtiesApiService> {
        buildApiService(
            get(),
            get(),
            get()
        )
    }
    single<SpecialtiesRepository> {
        SpecialtiesRepositoryImpl(
            get(),
            get(),
            get()
        )
    }
    factory {
        // Each new view model also gets its own SpecialtiesPaginationModel, whose scheduler is
        // looked up by qualifier rather than by type.
        SpecialtiesMainViewModel(
            get(),
            SpecialtiesPaginationModel(get(), schedulerForLock = get(PaginationModel.KOIN_SCHEDULER_QUALIFIER)),
            get(),
            get(),
            get(),
            tracker = get()
        )
    }
    factory {
        SpecialtiesDetailViewModel(
            get(),
            get(),
            get(),
            get(),
            tracker = get()
        )
    }
}

/**
 * Moshi tries adapters in the order they were added, so the common adapters win over the
 * reflective Kotlin factory for any type both can handle.
 */
fun getMoshi(useDeserializationFallbackItems: Boolean = false,
             featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi =
            Moshi.Builder()
                .addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository)
                .add(KotlinJsonAdapterFactory())
                .build()

/**
 * Retrofit needs the base URL to end with a slash, and calls from an RxJava2 factory created
 * without a scheduler run on the subscribing thread.
 */
fun buildApiService(okHttpClient: OkHttpClient,
                    apiProvider: SpecialtiesProvider,
                    moshi: Moshi): SpecialtiesApiService =
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(apiProvider.baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(SpecialtiesApiService::class.java)
