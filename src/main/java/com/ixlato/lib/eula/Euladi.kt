/*
 * Wires the EULA feature into Koin: the API service is built once from an injected OkHttpClient,
 * EulaProvider and Moshi. The repository wraps that service with a default saver, and the check
 * provider is a single shared instance. The view model is created fresh on each request.
 */
package com.ixlato.lib.eula

import com.ixlato.lib.eula.api.EulaApiService
import com.ixlato.lib.eula.api.EulaRepository
import com.ixlato.lib.eula.api.EulaRepositoryImpl
import com.ixlato.lib.eula.ui.EulaViewModel
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

val eulaModule = module {
    single<EulaApiService> {
        buildApiService(
            get(),
            get(),
            get()
        )
    }

    single<EulaRepository> {
        EulaRepositoryImpl(
            EulaRepositoryImpl.getDefaultEulaSaver(androidApplication().applicationContext),
            get()
        )
    }

    // factory, unlike single, builds a new view model on every injection, and its six arguments
    // are resolved by type.
    factory<EulaViewModel> {
        EulaViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    single<EulaCheckProvider> {
        EulaCheckProviderImpl(
            get(),
            androidApplication().applicationContext
        )
    }
}

/**
 * Retrofit rejects a baseUrl that does not end in "/". The RxJava2 adapter lets service methods
 * return RxJava 2 types, and Moshi converts the bodies.
 */
internal fun buildApiService(
    okHttpClient: OkHttpClient,
    apiProvider: EulaProvider,
    moshi: Moshi
): EulaApiService =
    Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build().create(EulaApiService::class.java)
