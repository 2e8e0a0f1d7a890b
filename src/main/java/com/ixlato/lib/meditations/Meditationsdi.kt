/*
 * Registers the meditations feature with Koin and builds its network layer. Shared objects (the
 * repository, the selection storage and the API service) are singletons, while each view model is
 * a factory, so every injection gets a new one. Koin resolves each get() when that definition is
 * first requested, so the order of the definitions does not matter. The API service comes from
 * Retrofit using the client, provider and Moshi instance that Koin supplies, and Moshi is
 * configured by getMoshi.
 */
package com.ixlato.lib.meditations

import com.ixlato.lib.meditations.api.MeditationsApiService
import com.ixlato.lib.meditations.api.MeditationsRepository
import com.ixlato.lib.meditations.api.MeditationsRepositoryImpl
import com.ixlato.lib.meditations.ui.MeditationSelectionStorage
import com.ixlato.lib.meditations.ui.MeditationsSelectionPreferences
import com.ixlato.lib.meditations.ui.category.detail.MeditationsCategoryDetailViewModel
import com.ixlato.lib.meditations.ui.category.main.MeditationsCategoryMainViewModel
import com.ixlato.lib.meditations.ui.paging.MeditationCategoriesPaginationModel
import com.ixlato.lib.meditations.ui.paging.MeditationExercisesPaginationModel
import com.ixlato.lib.meditations.ui.pagebuilder.PageBuilderMeditations
import com.ixlato.lib.meditations.ui.pagebuilder.PageBuilderMeditationsViewModel
import com.ixlato.lib.meditations.ui.player.MeditationsPlayerViewModel
import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.paging.PaginationModel
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import okhttp3.OkHttpClient

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/***
 * A koin module, exposing Meditations-related dependencies for injection.
 */
val meditationsModule = module {

    single<MeditationsRepository> {
        MeditationsRepositoryImpl(get())
    }

    single<MeditationSelectionStorage> {
        // Preferences storage needs the application context, so this module only works after
        // androidContext is set in the Koin start-up.
        MeditationsSelectionPreferences(androidContext())
    }

    factory { MeditationsPlayerViewModel(get(), get(), epicTimerResetter = get(), scheduler = get(), meditationsProvider = get(), savedStateHandle = get()) }

    factory {
        // The pagination model is built inline, so every main view model gets its own model
        // instead of a shared one. Its scheduler comes from the qualified definition, not the
        // default scheduler.
        MeditationsCategoryMainViewModel(
                repository = get(),
                paginationModel = MeditationCategoriesPaginationModel(get(), schedulerForLock = get(qualifier = PaginationModel.KOIN_SCHEDULER_QUALIFIER)),
                scheduler = get(),
                errorHandler = get()
        )
    }

    factory {
        // Like the main view model, but it pages exercises. Each detail view model also gets a
        // fresh pagination model of its own.
        MeditationsCategoryDetailViewModel(
                repository = get(),
                paginationModel = MeditationExercisesPaginationModel(get(), schedulerForLock = get(qualifier = PaginationModel.KOIN_SCHEDULER_QUALIFIER)),
                scheduler = get(),
                errorHandler = get()
        )
    }

    factory {
        PageBuilderMeditationsViewModel(repository = get(),
                scheduler = get(),
                errorHandler = get())
    }

    single {
        buildApiService(
                okHttpClient = get(),
                apiProvider = get(),
                moshi = get())
    }

}

/**
 * Registers PageBuilderMeditations under the "meditations" label and returns the same factory, so
 * more subtypes can be chained after it.
 */
fun SemiSafePolymorphicJsonAdapterFactory<PageProperty>.addMeditationsPagePropertySubtypes() = this
        .withSubtype(PageBuilderMeditations::class.java, "meditations")

/**
 * Moshi checks adapters in the order they were added. The common adapters therefore win, and
 * KotlinJsonAdapterFactory only handles types that nothing else claims.
 */
fun getMoshi(useDeserializationFallbackItems: Boolean = false,
             featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn)
        : Moshi = Moshi.Builder()
        .addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository)
        .add(KotlinJsonAdapterFactory())
        .build()

fun buildApiService(okHttpClient: OkHttpClient,
                    apiProvider: MeditationsProvider,
                    moshi: Moshi): MeditationsApiService {
    // The base URL comes from the provider. The RxJava2 adapter lets service methods return Rx
    // types, and Moshi does the body conversion.
    val retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(apiProvider.baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

    // Retrofit returns a runtime proxy whose methods run HTTP calls through the configuration
    // above.
    return retrofit.create(MeditationsApiService::class.java)
}
