/*
 * Wires the blog feature into Koin dependency injection. The Retrofit API service and the
 * repository are singletons, and each view model is built fresh whenever one is requested. The
 * Moshi helpers register the multi_blog_feed_cards page-property subtype and build a parser from
 * the common adapters plus reflection-based Kotlin support. The OkHttpClient, BlogProvider, Moshi
 * and scheduler instances that these definitions ask for must already be registered elsewhere in
 * the Koin graph.
 */
package com.ixlato.lib.blog

import com.ixlato.lib.blog.api.BlogApiService
import com.ixlato.lib.blog.api.BlogRepository
import com.ixlato.lib.blog.api.BlogRepositoryImpl
import com.ixlato.lib.blog.ui.cards.MultiBlogFeedCards
import com.ixlato.lib.blog.ui.cards.MultiBlogFeedCardsViewModel
import com.ixlato.lib.blog.ui.filter.BlogFilterSharedViewModel
import com.ixlato.lib.blog.ui.filter.BlogFilterViewModel
import com.ixlato.lib.blog.ui.main.BlogMainPaginationModel
import com.ixlato.lib.blog.ui.main.BlogMainViewModel
import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.paging.PaginationModel
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

val blogModule = module {
    // Created once on first lookup, so every consumer shares one Retrofit proxy bound to the
    // provider's base URL.
    single {
        buildApiService(
            okHttpClient = get(),
            apiProvider = get(),
            moshi = get()
        )
    }
    single<BlogRepository> {
        BlogRepositoryImpl(
            blogApiService = get(),
            sharedNetworkCallsRxWrapper = get(),
            moshi = get(),
        )
    }
    // The pagination model is built inline, so each view model gets its own paging state, while
    // the repository it is handed stays shared. Its requests run on the scheduler found under the
    // paging qualifier, and other work runs on the computation scheduler.
    factory<BlogMainViewModel> {
        BlogMainViewModel(
            repository = get(),
            paginationModel = BlogMainPaginationModel(
                apiService = get(),
                schedulerForLock = get(PaginationModel.KOIN_SCHEDULER_QUALIFIER)
            ),
            schedulerRx2 = get(),
            filterDelayDebounceScheduler = get(IObservableSchedulerRx2.COMP),
            errorHandler = get(),
            tracker = get(),
        )
    }
    // Resolving savedStateHandle only works when the caller supplies one at lookup, as Koin's
    // view-model helpers do.
    factory {
        BlogFilterViewModel(
            repository = get(),
            schedulerRx2 = get(),
            errorHandler = get(),
            tracker = get(),
            savedStateHandle = get(),
        )
    }
    factory {
        BlogFilterSharedViewModel(
            savedStateHandle = get(),
        )
    }
    factory {
        MultiBlogFeedCardsViewModel(
            blogRepository = get(),
            schedulerRx2 = get(),
            errorHandler = get(),
            savedStateHandle = get(),
        )
    }
}

/**
 * Decodes a page property whose type label is multi_blog_feed_cards as MultiBlogFeedCards, and
 * returns the factory so calls can be chained.
 */
fun SemiSafePolymorphicJsonAdapterFactory<PageProperty>.addBlogPagePropertySubtypes(): SemiSafePolymorphicJsonAdapterFactory<PageProperty> {
    return this.withSubtype(MultiBlogFeedCards::class.java, "multi_blog_feed_cards")
}

/**
 * Moshi consults factories in the order they were added, so the reflection-based Kotlin factory
 * comes last and only handles types that no common adapter claims.
 */
fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
) =
    Moshi.Builder().addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository)
        .add(KotlinJsonAdapterFactory()).build()

fun buildApiService(
    okHttpClient: OkHttpClient,
    apiProvider: BlogProvider,
    moshi: Moshi
): BlogApiService {
    // Retrofit rejects a base URL whose path does not end in a slash, so the provider's URL must
    // follow that rule. Responses are parsed with the given Moshi, and calls can return RxJava 2
    // types.
    val retrofit = Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    return retrofit.create(BlogApiService::class.java)
}
