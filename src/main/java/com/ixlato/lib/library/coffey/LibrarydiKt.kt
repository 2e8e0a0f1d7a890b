/*
 * Builds the library feature's networking and Koin wiring: a Moshi instance with the shared
 * adapters feeds a Retrofit API service, and the repository and three view models then receive it
 * by injection. Every constructor argument is resolved with get(), so each needed type must be
 * registered in the Koin graph.
 */
package com.ixlato.lib.library.coffey

import com.ixlato.lib.library.coffey.api.LibraryApiService
import com.ixlato.lib.library.coffey.api.LibraryRepository
import com.ixlato.lib.library.coffey.api.LibraryRepositoryImpl
import com.ixlato.lib.library.coffey.ui.main.LibraryMainViewModel
import com.ixlato.lib.library.coffey.ui.story.LibraryStoryViewModel
import com.ixlato.lib.library.coffey.ui.topic.LibraryTopicViewModel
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

fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi {

    // The common adapters are added before KotlinJsonAdapterFactory, so Moshi tries them first and
    // uses reflection only for types they don't handle.
    return Moshi.Builder()
        .addCommonJsonAdapters(
            useDeserializationFallbackItems = useDeserializationFallbackItems,
            featureFlagsRepository = featureFlagsRepository
        )
        .add(
            KotlinJsonAdapterFactory()
        )
        .build()
}

internal fun buildLibraryApiService(okHttpClient: OkHttpClient, provider: HealthLibraryCoffeyProvider, moshi: Moshi): LibraryApiService {

    // Retrofit requires provider.baseUrl to end in a slash and throws if it doesn't.
    return Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(provider.baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(LibraryApiService::class.java)
}

val libraryModule = module {

    // single keeps one shared instance per Koin container, so the Retrofit proxy is built once.
    single<LibraryApiService> {
        buildLibraryApiService(get(), get(), get())
    }

    single<LibraryRepository> {
        LibraryRepositoryImpl(get(), get())
    }

    // savedStateHandle is passed by name to match that constructor parameter.
    viewModel { LibraryMainViewModel(get(), get(), get(), get(), get(), savedStateHandle = get()) }

    viewModel { LibraryTopicViewModel(get(), get(), get(), get(), get(), get()) }

    viewModel { LibraryStoryViewModel(get(), get(), get(), get(), get()) }
}
