/*
 * Wires remote config into Koin as two singletons: an API service built through Retrofit, and a
 * config implementation that receives that service. buildApiService joins an injected HTTP client,
 * the provider's base URL and a Moshi parser, so calls return RxJava types with parsed bodies.
 */
package com.ixlato.lib.eone.remoteconfig

import com.ixlato.lib.eone.remoteconfig.api.RemoteConfigApiService
import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOff
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import kotlin.LazyThreadSafetyMode

/**
 * Koin module providing the remote config API service and [EoneRemoteConfig] as singletons.
 */
val eoneRemoteConfig = module {
    // Each get() resolves by parameter type, so the client, the provider and a Moshi instance must
    // all be bound in the Koin graph.
    single { buildApiService(get(), get(), get()) }
    single<EoneRemoteConfig> { EoneRemoteConfigImpl(androidContext(), apiService = get()) }
}

/**
 * Built on first access without locking, with debug turned off for the common adapters.
 */
val REMOTE_CONFIG_MOSHI: Moshi by lazy(LazyThreadSafetyMode.NONE) {
    Moshi.Builder().add(KotlinJsonAdapterFactory()).addCommonJsonAdapters(
        false,
        FeatureFlagsRepositoryDefaultOff
    ).build()
}

fun buildApiService(
    okHttpClient: OkHttpClient,
    apiProvider: EoneRemoteConfigProvider,
    moshi: Moshi
): RemoteConfigApiService = Retrofit.Builder().client(okHttpClient).baseUrl(apiProvider.getBaseUrl())
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .addConverterFactory(MoshiConverterFactory.create(moshi))
    .build().create(RemoteConfigApiService::class.java)
