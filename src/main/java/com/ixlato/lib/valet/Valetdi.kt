/*
 * Registers the valet feature with Koin: one API service built on an injected OkHttp client and
 * ValetProvider, one repository, and the main view model, which gets a camera request bound to the
 * application. buildApiService stacks Retrofit with an RxJava2 call adapter and a Moshi converter
 * made by getMoshi.
 */
package com.ixlato.lib.valet

import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.valet.api.ValetApiService
import com.ixlato.lib.valet.api.ValetRepository
import com.ixlato.lib.valet.api.ValetRepositoryImpl
import com.ixlato.lib.valet.ui.main.ValetMainViewModel
import com.ixlato.lib.valet.ui.main.request.CameraRequestImpl
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

val valetModule = module {
    // Passes false, so the common adapters are added without deserialization fallback items.
    single { buildApiService(get(), get(), false) }

    single<ValetRepository> {
        ValetRepositoryImpl(get(), get(), get())
    }

    viewModel { ValetMainViewModel(CameraRequestImpl(androidApplication()), get(), get(), get()) }
}

fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    featureFlagRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
) = Moshi.Builder().addCommonJsonAdapters(
    useDeserializationFallbackItems, featureFlagRepository
)
    .add(KotlinJsonAdapterFactory())
    .build()

fun buildApiService(
    okHttpClient: OkHttpClient,
    apiProvider: ValetProvider,
    useDeserializationFallbackItems: Boolean
): ValetApiService {
    return Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(getMoshi(useDeserializationFallbackItems)))
        .build()
        .create(ValetApiService::class.java)
}
