/*
 * Wires the providers feature into Koin: a singleton Retrofit API service built from an injected
 * OkHttp client, base-URL provider and Moshi, a singleton repository over it, and the feature's
 * view models. getMoshi and the builder extension let any caller build a Moshi that decodes
 * provider history items by their "type" field. Koin resolves these definitions when first
 * requested, so an OkHttpClient, ProvidersProvider and Moshi must be declared in some loaded
 * module.
 */
@file:JvmName("ProvidersdiKt")

package com.ixlato.lib.providers

import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.paging.PaginationModel
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory
import com.ixlato.lib.providers.api.ProvidersApiService
import com.ixlato.lib.providers.api.ProvidersRepository
import com.ixlato.lib.providers.api.ProvidersRepositoryImpl
import com.ixlato.lib.providers.api.responses.ProviderHistoryResponse
import com.ixlato.lib.providers.api.responses.ProviderHistoryResponseProvider
import com.ixlato.lib.providers.api.responses.ProviderHistoryResponseQuery
import com.ixlato.lib.providers.api.responses.ProviderHistoryResponseSpecialty
import com.ixlato.lib.providers.ui.detail.ProvidersDetailViewModel
import com.ixlato.lib.providers.ui.filter.ProvidersFilterViewModel
import com.ixlato.lib.providers.ui.main.ProvidersMainSearchPaginationModel
import com.ixlato.lib.providers.ui.main.ProvidersMainViewModel
import com.ixlato.lib.providers.ui.schedule.ProviderScheduleViewModel
import com.ixlato.lib.providers.ui.shared.ProviderSharedViewModel
import com.ixlato.lib.providers.ui.specialty.ProvidersSpecialtySearchPaginationModel
import com.ixlato.lib.providers.ui.specialty.ProvidersSpecialtyViewModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Each single is created once per Koin context and reused, while each viewModel entry builds a
 * fresh instance for each view model owner.
 */
val providersModule = module {
    single {
        buildApiService(
            okHttpClient = get(),
            apiProvider = get(),
            moshi = get()
        )
    }

    // Binding to the interface type means consumers must request ProvidersRepository, not the
    // implementation; the three get() calls resolve by constructor parameter type.
    single<ProvidersRepository> {
        ProvidersRepositoryImpl(
            get(),
            get(),
            get()
        )
    }

    // The pagination model is constructed inline, so each view model owns its own instance, and
    // its scheduler is looked up under a named qualifier rather than by type.
    viewModel { ProvidersMainViewModel(get(), ProvidersMainSearchPaginationModel(get(), schedulerForLock = get(PaginationModel.KOIN_SCHEDULER_QUALIFIER)), get(), get(), get(), tracker = get()) }

    viewModel { ProvidersSpecialtyViewModel(get(), ProvidersSpecialtySearchPaginationModel(get(), schedulerForLock = get(PaginationModel.KOIN_SCHEDULER_QUALIFIER)), get(), get(), get(), tracker = get()) }

    viewModel { ProvidersFilterViewModel(get(), get(), get(), get()) }

    viewModel { ProvidersDetailViewModel(get(), get(), get(), get(), get()) }

    viewModel { ProviderScheduleViewModel(get(), get(), get(), get()) }

    viewModel { ProviderSharedViewModel(get(), get()) }
}

/**
 * With no arguments, fallback items stay off and the default-on flags repository is used.
 */
fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi = Moshi.Builder()
    .add(KotlinJsonAdapterFactory())
    .addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository)
    .addProvidersJsonAdapters()
    .build()

fun buildApiService(
    okHttpClient: OkHttpClient,
    apiProvider: ProvidersProvider,
    moshi: Moshi
): ProvidersApiService {
    // The base URL is read once here; because the service is a single, later changes to the
    // provider's URL are not picked up.
    return Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.getBaseUrl())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(ProvidersApiService::class.java)
}

/**
 * The "type" value selects the subclass, so {"type":"specialty"} decodes to
 * ProviderHistoryResponseSpecialty.
 */
fun Moshi.Builder.addProvidersJsonAdapters(): Moshi.Builder = add(
    SemiSafePolymorphicJsonAdapterFactory.of(
        ProviderHistoryResponse::class.java,
        "type"
    )
        .withSubtype(ProviderHistoryResponseProvider::class.java, "provider")
        .withSubtype(ProviderHistoryResponseSpecialty::class.java, "specialty")
        .withSubtype(ProviderHistoryResponseQuery::class.java, "query")
)
