/*
 * Builds a Koin module of lazily created singletons: one Ktor HttpClient on an injected
 * OkHttpClient, several SQLDelight databases each in its own Android SQLite file, and the
 * analytics, feature-flag and network-call services built on them. Dependencies resolve through
 * get() on first use, so OkHttpClient and SharedApiProvider must be registered in another module
 * loaded alongside this one. The debug flag picks the feature-flag implementation.
 */
package com.ixlato.lib.milton.shared.common

import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.ixlato.lib.milton.shared.common.analytics.SharedAnalyticsApi
import com.ixlato.lib.milton.shared.common.analytics.SharedAnalyticsDatabase
import com.ixlato.lib.milton.shared.common.analytics.SharedAnalyticsService
import com.ixlato.lib.milton.shared.common.analytics.SharedAnalyticsTracker
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDatabase
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryStatic
import com.ixlato.lib.milton.shared.common.flags.SavedFeatureFlagsDatabase
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.milton.shared.common.network.NetworkCallCache
import com.ixlato.lib.milton.shared.common.network.NetworkCallCacheImpl
import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsDatabase
import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRepository
import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRxWrapper
import com.ixlato.lib.shared.links.ClickedLinksDatabase
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

fun commonSharedModule(
    debug: Boolean,
    appVersion: String
) = module {
    // Every shared API client receives this one HttpClient, so its OkHttp setup and JSON settings
    // apply to all shared calls.
    single<HttpClient> { createHttpClient(get<OkHttpClient>(), sharedJson) }

    //Analytics
    single<SharedAnalyticsApi> {
        // The base URL loses a trailing slash here, so "api/" is passed on as "api".
        val ktor = get<SharedApiProvider>().baseUrl.getKtor()
        SharedAnalyticsApi(get<HttpClient>(), ktor)
    }
    single<SharedAnalyticsDatabase> {
        SharedAnalyticsDatabase(
            AndroidSqliteDriver(
                SharedAnalyticsDatabase.Schema,
                androidContext(),
                "shared-analytics-database.db"
            )
        )
    }
    single<SharedAnalyticsService> { SharedAnalyticsService(get<SharedAnalyticsApi>(), get<SharedAnalyticsDatabase>()) }
    single<SharedAnalyticsTracker> { SharedAnalyticsTracker(get<SharedAnalyticsService>()) }

    //FeatureFlags
    single<SavedFeatureFlagsDatabase> { SavedFeatureFlagsDatabase(AndroidSqliteDriver(SavedFeatureFlagsDatabase.Schema,androidContext(), "savedfeature-flags-database.db")) }
    // Debug builds get the database-backed repository; release builds get the static one, which
    // never asks for SavedFeatureFlagsDatabase, so that lazy singleton is only opened when debug
    // is true.
    single<SharedFeatureFlagsRepository> { if (debug) FeatureFlagsRepositoryDatabase(get<SavedFeatureFlagsDatabase>(),appVersion) else FeatureFlagsRepositoryStatic(appVersion) }

    //Caching Network Calls
    single<SharedNetworkCallsDatabase> {
        SharedNetworkCallsDatabase(
            AndroidSqliteDriver(
                SharedNetworkCallsDatabase.Schema,
                androidContext(),
                "shared-network-calls-database-2.db"
            )
        )
    }
    // The Rx wrapper below looks this repository up by the same "e1Domain" qualifier, so both
    // names must change together or resolution fails at runtime.
    single<SharedNetworkCallsRepository>(named("e1Domain")) {
        val provider = get<SharedApiProvider>()
        SharedNetworkCallsRepository(
            get<HttpClient>(),
            provider.baseUrl.getKtor(),
            get<NetworkCallCache>()
        )
    }

    // Declared after its consumer, which works because Koin resolves definitions on first get, not
    // in declaration order.
    single<NetworkCallCache> { NetworkCallCacheImpl(get<SharedNetworkCallsDatabase>()) }
    single { SharedNetworkCallsRxWrapper(get(named("e1Domain"))) }

    single<ClickedLinksDatabase> {
        ClickedLinksDatabase(
            AndroidSqliteDriver(
                ClickedLinksDatabase.Schema,
                androidContext(),
                "clicked-links-database.db"
            )
        )
    }
}

/**
 * Only one trailing slash is stripped: "a//" becomes "a/", and a string without one comes back
 * unchanged.
 */
fun String.getKtor(): String = removeSuffix("/")

fun createHttpClient(
    okHttpClient: OkHttpClient,
    json: Json
): HttpClient {
    return HttpClient(OkHttp) {
        engine {
            // Ktor reuses the given OkHttpClient, with its interceptors and connection pool,
            // instead of building its own.
            preconfigured = okHttpClient
        }
        install(ContentNegotiation) {
            json(json)
        }
    }
}
