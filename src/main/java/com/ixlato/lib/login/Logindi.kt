/*
 * Registers the login feature with Koin: one Retrofit-backed LoginApiService built from an
 * OkHttpClient, LoginProvider and Moshi in the graph, one LoginRepository over it, and the two
 * login view models.
 */
package com.ixlato.lib.login

import com.ixlato.lib.login.api.LoginApiService
import com.ixlato.lib.login.api.LoginRepository
import com.ixlato.lib.login.api.LoginRepositoryImpl
import com.ixlato.lib.login.ui.main.LoginSamlViewModel
import com.ixlato.lib.login.ui.transition.LoginAuthCheckViewModel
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

/**
 * Provides the dependencies for the Login module
 */
val loginModule = module {
  // Created once and shared, with each get() resolved by parameter type, so the graph must supply
  // an OkHttpClient, LoginProvider and Moshi.
  single { buildApiService(get(), get(), get()) }

  // Bound to the interface, so callers request LoginRepository and receive an implementation
  // reusing the shared service.
  single<LoginRepository> {
    LoginRepositoryImpl(apiService = get())
  }

  // Each get() takes its type from the constructor parameter in that position.
  viewModel {
    LoginSamlViewModel(
        get(),
        get(),
        get(),
        get(),
    )
  }

  viewModel {
    LoginAuthCheckViewModel(
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
    )
  }
}

/**
 * Build a Moshi with all relevant adapters registered, using default params.
 */
fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn,
): Moshi =
    Moshi.Builder()
        .addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository)
        .add(KotlinJsonAdapterFactory())
        .build()

/**
 * Retrofit rejects a baseUrl whose path lacks a trailing slash; the RxJava2 adapter lets service
 * methods return Rx types, and Moshi converts bodies.
 */
fun buildApiService(
    okHttpClient: OkHttpClient,
    apiProvider: LoginProvider,
    moshi: Moshi,
): LoginApiService =
    Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(LoginApiService::class.java)
