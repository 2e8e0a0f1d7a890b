/*
 * Wires the Gozio wayfinding feature into Koin by building a Moshi instance and a Retrofit API
 * service, registering singletons for the repositories, DAOs and two SQLDelight databases, and
 * registering factories for three view models. Resolution runs from the view models down: they ask
 * for repositories, the repositories ask for DAOs, and the DAOs ask for databases, each database
 * backed by its own Android SQLite file. OkHttpClient, GozioProvider, Moshi, the error handler,
 * executors and trackers are fetched with get() but not bound here, so another loaded module must
 * provide them or Koin throws on first resolution.
 */
package com.ixlato.lib.gozio

import android.content.Context
import android.content.SharedPreferences

import app.cash.sqldelight.driver.android.AndroidSqliteDriver

import com.ixlato.lib.gozio.api.GozioApiService
import com.ixlato.lib.gozio.api.GozioManifestService
import com.ixlato.lib.gozio.api.GozioManifestServiceImpl
import com.ixlato.lib.gozio.api.GozioRepository
import com.ixlato.lib.gozio.api.GozioRepositoryImpl
import com.ixlato.lib.gozio.ui.filters.GozioFiltersViewModel
import com.ixlato.lib.gozio.ui.main.GozioMainViewModel
import com.ixlato.lib.gozio.ui.wayfinding.GozioWayfindingViewModel
import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.shared.gozio.GozioHistoryDatabase
import com.ixlato.lib.shared.gozio.GozioPoiDatabase
import com.ixlato.lib.shared.gozio.GozioSharedAnalyticManager
import com.ixlato.lib.shared.gozio.GozioSharedAnalyticManagerImpl
import com.ixlato.lib.shared.gozio.GozioSharedConstants
import com.ixlato.lib.shared.gozio.GozioSharedRepository
import com.ixlato.lib.shared.gozio.GozioSharedRepositoryImpl
import com.ixlato.lib.shared.gozio.db.GozioHistoryDao
import com.ixlato.lib.shared.gozio.db.GozioHistoryDaoImpl
import com.ixlato.lib.shared.gozio.db.GozioPoiDao
import com.ixlato.lib.shared.gozio.db.GozioPoiDaoImpl
import com.ixlato.lib.shared.gozio.gozioBuildingPoiItemAdapter
import com.ixlato.lib.shared.gozio.gozioHistoryAdapter
import com.ixlato.lib.shared.gozio.gozioLandmarkPoiItemAdapter
import com.ixlato.lib.shared.gozio.gozioOnsitePoiItemAdapter
import com.ixlato.lib.shared.gozio.gozioSitePoiItemAdapter

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient

import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.scope.Scope
import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Name of the private preferences file the repository reads and writes; renaming it makes the
 * repository start from an empty file.
 */
private const val GOZIO_PREFS = "gozio_prefs"

/**
 * Moshi consults factories in the order they were added, so the common adapters win over
 * KotlinJsonAdapterFactory, which only handles Kotlin classes nothing earlier claimed. By default
 * fallback items are off and flags come from the default-on repository.
 */
fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi =
    Moshi.Builder().addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository)
        .add(KotlinJsonAdapterFactory())
        .build()

/**
 * Retrofit requires baseUrl to end with a slash or build() throws. The RxJava2 adapter lets
 * service methods return Rx types, and Moshi converts bodies in both directions.
 */
fun buildApiService(
    okHttpClient: OkHttpClient,
    apiProvider: GozioProvider,
    moshi: Moshi
): GozioApiService =
    Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.getBaseUrl())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(GozioApiService::class.java)

internal val gozioModule: Module = module {

    // The three get() calls resolve by parameter type, in order OkHttpClient, GozioProvider and
    // Moshi.
    single<GozioApiService> { buildApiService(get(), get(), get()) }
    // Preferences come from the private helper below rather than a Koin binding, so every
    // resolution shares the same app-level file.
    single<GozioRepository> {
        GozioRepositoryImpl(
            apiService = get(),
            gozioSharedRepository = get(),
            sharedPreferences = getGozioSharedPrefs(),
            gozioManifestService = get(),
            sharedNetworkCallsRxWrapper = get(),
            moshi = get()
        )
    }
    // The analytics manager and the shared repository receive the same GozioPoiDao singleton, so
    // both see one database instance.
    single<GozioSharedAnalyticManager> {
        GozioSharedAnalyticManagerImpl(
            gozioPoiDao = get(),
            gozioSharedRepository = get()
        )
    }
    single<GozioSharedRepository> {
        GozioSharedRepositoryImpl(
            gozioPoiDao = get(),
            gozioHistoryDao = get()
        )
    }
    single<GozioPoiDao> {
        GozioPoiDaoImpl(
            gozioPoiDatabase = get()
        )
    }
    single<GozioHistoryDao> {
        GozioHistoryDaoImpl(
            gozioHistoryDatabase = get()
        )
    }
    // Declared as single so only one driver opens the history file; a second instance would open a
    // second connection to the same file.
    single<GozioHistoryDatabase> {
        GozioHistoryDatabase(
            driver = AndroidSqliteDriver(
                schema = GozioHistoryDatabase.Schema,
                context = androidContext(),
                name = GozioSharedConstants.GOZIO_HISTORY_DATABASE_NAME
            ),
            gozioHistoryAdapter = gozioHistoryAdapter
        )
    }
    // The POI database needs a column adapter for each of its four tables; the history database is
    // given a single adapter value.
    single<GozioPoiDatabase> {
        GozioPoiDatabase(
            driver = AndroidSqliteDriver(
                schema = GozioPoiDatabase.Schema,
                context = androidContext(),
                name = GozioSharedConstants.GOZIO_DATABASE_NAME
            ),
            gozioSitePoiAdapter = gozioSitePoiItemAdapter(),
            gozioBuildingPoiAdapter = gozioBuildingPoiItemAdapter(),
            gozioOnsitePoiAdapter = gozioOnsitePoiItemAdapter(),
            gozioLandmarkPoiAdapter = gozioLandmarkPoiItemAdapter()
        )
    }
    // A factory yields a new view model on each request. Background and serialization work always
    // run on Schedulers.io(), while the long-running scheduler is injected.
    factory {
        GozioMainViewModel(
            repository = get(),
            sharedRepository = get(),
            analyticsManager = get(),
            errorHandler = get(),
            uiObservableExecutor = get(),
            commonActionHandler = get(),
            backgroundObservableExecutor = Schedulers.io(),
            serializationSchedulerRx = Schedulers.io(),
            longRunningMethodsSchedulerRx = get(),
            moshi = get(),
            debugProvider = get()
        )
    }
    single<GozioManifestService> {
        GozioManifestServiceImpl(androidContext())
    }
    // Also a factory, so no wayfinding state carries over between screens that request it.
    factory {
        GozioWayfindingViewModel(
            repository = get(),
            sharedRepository = get(),
            errorHandler = get(),
            schedulerRx2 = get()
        )
    }
    factory {
        GozioFiltersViewModel(
            repository = get(),
            errorHandler = get(),
            schedulerRx2 = get(),
            tracker = get()
        )
    }
}

/**
 * Uses the application context, not the caller's, so the preferences are not tied to an activity;
 * MODE_PRIVATE limits access to this app.
 */
private fun Scope.getGozioSharedPrefs(): SharedPreferences =
    androidApplication().applicationContext.getSharedPreferences(GOZIO_PREFS, Context.MODE_PRIVATE)
