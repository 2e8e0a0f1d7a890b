/*
 * Wires the introduction feature together: it builds a Moshi instance that can decode intro slides
 * by their type label, and a Koin module for the feature. The module creates one Retrofit API
 * service and one repository, and a new IntroViewModel on each request. Koin resolves every get()
 * by type from the rest of the graph.
 */
package com.ixlato.lib.introduction

import com.ixlato.lib.introduction.api.IntroApiService
import com.ixlato.lib.introduction.api.IntroRepository
import com.ixlato.lib.introduction.api.IntroRepositoryImpl
import com.ixlato.lib.introduction.api.IntroSlide
import com.ixlato.lib.introduction.api.response.BoronIntroSlide
import com.ixlato.lib.introduction.api.response.CarbonIntroSlide
import com.ixlato.lib.introduction.ui.IntroViewModel
import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * By default, deserialization fallback items are off and the default-on flag repository is used;
 * the intro slide adapters are registered last.
 */
fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi =
    Moshi.Builder()
        .addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository)
        .add(KotlinJsonAdapterFactory())
        .addIntroJsonAdapters()
        .build()

// Make sure this list is maintained in alphabetical order please :)
fun Moshi.Builder.addIntroJsonAdapters(): Moshi.Builder = apply {
    // The "type" field selects the subtype, so {"type":"carbon"} decodes to CarbonIntroSlide and
    // "boron" decodes to BoronIntroSlide.
    add(
        SemiSafePolymorphicJsonAdapterFactory.of(IntroSlide::class.java, "type")
            .withSubtype(BoronIntroSlide::class.java, "boron")
            .withSubtype(CarbonIntroSlide::class.java, "carbon")
    )
}

val introModule: Module = module {
    // A single service instance is shared; the OkHttpClient, IntroProvider and Moshi must already
    // be bound in Koin.
    single {
        buildApiService(
            get(),
            get(),
            get()
        )
    }
    // The cast binds the instance under IntroRepository, and androidContext() requires an Android
    // context given to Koin at startup.
    single { IntroRepositoryImpl(get(), IntroRepositoryImpl.createSharedPrefs(androidContext())) as IntroRepository }
    // A factory gives each caller a fresh view model, with its five dependencies resolved by type.
    factory { IntroViewModel(get(), get(), get(), get(), get()) }
}

/**
 * Retrofit rejects a base URL that does not end in "/". The slide subtypes decode only if the
 * Moshi passed in carries addIntroJsonAdapters.
 */
internal fun buildApiService(okHttpClient: OkHttpClient, apiProvider: IntroProvider, moshi: Moshi): IntroApiService =
    Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(IntroApiService::class.java)
