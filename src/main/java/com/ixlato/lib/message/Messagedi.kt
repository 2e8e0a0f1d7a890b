/*
 * Registers the message feature in Koin as a singleton Retrofit API service, a singleton
 * repository built on it, and the two view models. Koin resolves every get() by type when the
 * object is first needed, so the OkHttpClient, MessageProvider and Moshi must be in the graph.
 * getMoshi and buildApiService are plain helpers that can also be called without Koin.
 */
package com.ixlato.lib.message

import com.ixlato.lib.message.api.MessageApiService
import com.ixlato.lib.message.api.MessageRepository
import com.ixlato.lib.message.api.MessageRepositoryImpl
import com.ixlato.lib.message.ui.detail.MessageDetailViewModel
import com.ixlato.lib.message.ui.main.MessageMainViewModel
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
 * Koin module for injection of message feature dependencies.
 */
val messageModule = module {

    // The three get() calls resolve the client, provider and Moshi by their parameter types.
    single<MessageApiService> { buildApiService(get(), get(), get()) }

    single<MessageRepository> { MessageRepositoryImpl(get(), get(), get()) }

    viewModel<MessageMainViewModel> { MessageMainViewModel(get(), get(), get(), get(), tracker = get()) }

    viewModel<MessageDetailViewModel> { MessageDetailViewModel(get(), get(), get(), get(), get()) }
}

/**
 * Moshi asks factories in the order they were added, so the common adapters take precedence over
 * the reflective Kotlin factory.
 */
fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi = Moshi.Builder()
    .addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository)
    .add(KotlinJsonAdapterFactory())
    .build()

/**
 * Retrofit rejects a base URL whose path does not end with a slash, so apiProvider.baseUrl must
 * end with one.
 */
fun buildApiService(okHttpClient: OkHttpClient, apiProvider: MessageProvider, moshi: Moshi): MessageApiService =
    Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(MessageApiService::class.java)
