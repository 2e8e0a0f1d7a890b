/*
 * Registers the MyChart API service, repository and login view model in a Koin module, and holds
 * the Moshi and Retrofit builders they rely on. The API service singleton needs an OkHttpClient, a
 * MyChartProvider and a Moshi from the container. The repository and view model then draw on that
 * service and on other container entries.
 */
package com.ixlato.lib.mychart

import com.ixlato.lib.common.action.addCommonActionsSubtypes
import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.setu.authenication.EpicLoginStorage
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.mychart.api.MyChartApiService
import com.ixlato.lib.mychart.api.MyChartRepository
import com.ixlato.lib.mychart.api.MyChartRepositoryImpl
import com.ixlato.lib.mychart.api.responses.CommonMyChartStyle
import com.ixlato.lib.mychart.api.responses.MyChartLoginDefaultStyle
import com.ixlato.lib.mychart.api.responses.MyChartLoginFallbackStyle
import com.ixlato.lib.mychart.api.responses.MyChartLoginWaveStyle
import com.ixlato.lib.mychart.ui.MyChartLoginViewModel
import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

val mychartModule = module {
    // All three arguments are resolved by type, so Koin fails on first use if an OkHttpClient,
    // MyChartProvider or Moshi is not registered.
    single<MyChartApiService> { buildApiService(get(), get(), get()) }
    single<MyChartRepository> { MyChartRepositoryImpl(get(), get()) }

    // Repository, Epic login storage, login provider, action handler, schedulers,
    // error handler, tracker and saved state handle, in constructor order
    viewModel {
        MyChartLoginViewModel(
            get(),
            get<EpicLoginStorage>(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
}

/**
 * Picks the CommonMyChartStyle subtype from the JSON "type" field, mapping "default" and "wave" to
 * their classes; useFallbackItems decides whether a MyChartLoginFallbackStyle is applied as the
 * default value.
 */
fun Moshi.Builder.addMyChartJsonAdapters(
    useFallbackItems: Boolean
): Moshi.Builder {
    return this.add(
        SemiSafePolymorphicJsonAdapterFactory.of(CommonMyChartStyle::class.java, "type")
            .withSubtype(MyChartLoginDefaultStyle::class.java, "default")
            .withSubtype(MyChartLoginWaveStyle::class.java, "wave")
            .withDefaultValue(
                useFallbackItems,
                MyChartLoginFallbackStyle()
            )
    )
}

/**
 * Both defaults turn fallback handling on, and the same flag reaches the common adapters and the
 * MyChart style adapter.
 */
fun getMoshi(
    useDeserializationFallbackItems: Boolean = true,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi = Moshi.Builder()
    .add(KotlinJsonAdapterFactory())
    .addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository)
    .addMyChartJsonAdapters(useDeserializationFallbackItems)
    .addCommonActionsSubtypes()
    .build()

fun buildApiService(
    okHttpClient: OkHttpClient,
    apiProvider: MyChartProvider,
    moshi: Moshi
): MyChartApiService {
    // Calls return RxJava2 types and bodies go through the given Moshi; Retrofit rejects a base
    // URL whose path does not end in a slash.
    return Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(MyChartApiService::class.java)
}
