/*
 * Registers the referral widget's Koin bindings: a URI parser and a Retrofit API service using a
 * shared Moshi and OkHttpClient, a repository over that service, and the view model. All but the
 * view model are singletons shared app-wide.
 */
package com.ixlato.lib.referralWidget

import android.content.Context
import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.referralWidget.api.ReferralWidgetApiService
import com.ixlato.lib.referralWidget.api.ReferralWidgetRepository
import com.ixlato.lib.referralWidget.api.ReferralWidgetRepositoryImpl
import com.ixlato.lib.referralWidget.api.data.ReferralUrlParser
import com.ixlato.lib.referralWidget.api.data.ReferralUrlParserImpl
import com.ixlato.lib.referralWidget.ui.main.ReferralWidgetViewModel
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
 * Defines the di module related to referralWidget.
 */
val referralWidgetModule: Module = module {
    single<ReferralUrlParser> {
        ReferralUrlParserImpl(
            moshi = get()
        )
    }
    // okHttpClient and moshi must be bound by other loaded modules, or resolving this singleton
    // fails.
    single<ReferralWidgetApiService> {
        // The referral host is an outside server: a "referral_host" setting in the "outside_hosts"
        // preferences points it elsewhere (the stand-in in runs and tests).
        buildApiService(
            okHttpClient = get(),
            moshi = get(),
            baseUrl = androidContext().getSharedPreferences("outside_hosts", Context.MODE_PRIVATE)
                .getString("referral_host", null) ?: "https://referral-api.example/"
        )
    }

    single<ReferralWidgetRepository> {
        ReferralWidgetRepositoryImpl(
            apiService = get()
        )
    }

    // factory gives each resolver its own view model; unnamed get() calls resolve by parameter
    // type.
    factory {
        ReferralWidgetViewModel(
            get(),
            rxScheduler = get(),
            errorHandler = get(),
            scLoginProvider = get(),
            get(),
            get()
        )
    }
}

/**
 * Common adapters are added before KotlinJsonAdapterFactory, and Moshi consults adapters in the
 * order they were added, so the reflective factory only handles types nothing earlier claims.
 */
internal fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,

    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
) = Moshi.Builder()
    .addCommonJsonAdapters(
        useDeserializationFallbackItems = useDeserializationFallbackItems,
        featureFlagsRepository = featureFlagsRepository
    )
    .add(KotlinJsonAdapterFactory())
    .build()

/**
 * The RxJava2 call adapter lets service methods return Rx types, and the Moshi converter maps JSON
 * bodies; the base URL keeps its trailing slash, which Retrofit requires.
 */
fun buildApiService(
    okHttpClient: OkHttpClient,
    moshi: Moshi,
    baseUrl: String
): ReferralWidgetApiService {
    return Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build().create(ReferralWidgetApiService::class.java)
}
