/*
 * Registers the external-links stack with Koin. The API service is built once from an injected
 * OkHttpClient, ExternalLinksProvider and Moshi. The repository wraps that service. The module
 * never calls getMoshi, so a Moshi binding has to be resolvable from another loaded module.
 */
@file:JvmName("ExternalLinksdiKt")

package com.ixlato.lib.externalLinks

import com.ixlato.lib.externalLinks.api.ExternalLinksApiService
import com.ixlato.lib.externalLinks.api.ExternalLinksRepository
import com.ixlato.lib.externalLinks.api.ExternalLinksRepositoryImpl
import com.ixlato.lib.externalLinks.ui.main.ExternalLinksMainViewModel
import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

val externalLinksModule = module {
    single<ExternalLinksApiService> { buildApiService(get(), get(), get()) }
    single<ExternalLinksRepository> { ExternalLinksRepositoryImpl(get()) }
    // factory, unlike single, creates a new view model on every injection and resolves its four
    // arguments by type.
    factory { ExternalLinksMainViewModel(get(), get(), get(), get()) }
}

/**
 * Moshi consults adapters in the order they were added. The common adapters therefore win, and the
 * reflective Kotlin factory only handles remaining types.
 */
fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi = Moshi.Builder()
    .addCommonJsonAdapters(
        useDeserializationFallbackItems,
        featureFlagsRepository
    )
    .add(KotlinJsonAdapterFactory())
    .build()

/**
 * Retrofit's build() throws unless baseUrl ends with "/".
 */
fun buildApiService(
    okHttpClient: OkHttpClient,
    apiProvider: ExternalLinksProvider,
    moshi: Moshi
): ExternalLinksApiService = Retrofit.Builder()
    .client(okHttpClient)
    .baseUrl(apiProvider.baseUrl)
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .addConverterFactory(MoshiConverterFactory.create(moshi))
    .build()
    .create(ExternalLinksApiService::class.java)
