/*
 * Registers the provider-login feature in Koin: one Retrofit API service built from the host's
 * OkHttpClient, ProviderLoginProvider and Moshi, one repository over that service, and a new
 * ProviderLoginViewModel per injection.
 */
package com.ixlato.lib.providerLogin

import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.providerLogin.api.ProviderLoginApiService
import com.ixlato.lib.providerLogin.api.ProviderLoginRepository
import com.ixlato.lib.providerLogin.api.ProviderLoginRepositoryImpl
import com.ixlato.lib.providerLogin.ui.main.ProviderLoginViewModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

val providerLoginModule = module {
    // Each get() resolves by parameter type, so an OkHttpClient, a ProviderLoginProvider and a
    // Moshi must already be registered in the Koin graph.
    single<ProviderLoginApiService> { buildApiService(get(), get(), get()) }
    single<ProviderLoginRepository> { ProviderLoginRepositoryImpl(get()) }
    // factory rather than single, so each injection gets a fresh view model with its own state.
    factory {
        ProviderLoginViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
}

/**
 * The common adapters are added before KotlinJsonAdapterFactory, so Moshi tries them first and the
 * reflective factory only handles the types they don't cover.
 */
fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi = Moshi.Builder()
    .addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository)
    .add(KotlinJsonAdapterFactory())
    .build()

fun buildApiService(okHttpClient: OkHttpClient, apiProvider: ProviderLoginProvider, moshi: Moshi): ProviderLoginApiService {

    // Because the service is a single, baseUrl is read only once, when Koin first creates it;
    // Retrofit rejects a base URL whose path doesn't end in a slash.
    val retrofit = Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.baseUrl)
        .addCallAdapterFactory(
            RxJava2CallAdapterFactory.create()
        )
        .addConverterFactory(
            MoshiConverterFactory.create(moshi)
        )
        .build()

    return retrofit.create(ProviderLoginApiService::class.java)
}
