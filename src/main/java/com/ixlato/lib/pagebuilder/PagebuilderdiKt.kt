/*
 * Wires the page builder feature into Koin and builds the JSON and HTTP pieces it needs. The
 * module resolves every constructor argument with get(), so each dependency must be bound
 * somewhere in the graph. It uses singletons for the API service, repository, database and DAOs,
 * and factories for the view models. getMoshi and addPageBuilderJsonAdapters build a Moshi that
 * decodes page content by its "type" label into concrete page property classes. buildApiService
 * then hands that kind of Moshi to Retrofit, so responses from PageBuilderApiService are parsed
 * through the same polymorphic adapters.
 */
package com.ixlato.lib.pagebuilder

import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.ixlato.lib.milton.common.addCommonJsonAdapters
import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PagePropertyFallback
import com.ixlato.lib.milton.shared.common.flags.FeatureFlagsRepositoryDefaultOn
import com.ixlato.lib.milton.shared.common.flags.SharedFeatureFlagsRepository
import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory
import com.ixlato.lib.pagebuilder.analytics.PageBuilderAnalyticTracker
import com.ixlato.lib.pagebuilder.analytics.PageBuilderAnalyticTrackerImpl
import com.ixlato.lib.pagebuilder.api.PageBuilderApiService
import com.ixlato.lib.pagebuilder.api.PageBuilderRepository
import com.ixlato.lib.pagebuilder.api.PageBuilderRepositoryImpl
import com.ixlato.lib.pagebuilder.api.response.cards.GraphicTextCards
import com.ixlato.lib.pagebuilder.api.response.cards.GraphicTextContentCards
import com.ixlato.lib.pagebuilder.api.response.cards.GraphicTextContentCardsViewModel
import com.ixlato.lib.pagebuilder.api.response.cards.IconCards
import com.ixlato.lib.pagebuilder.api.response.cards.PromoCard
import com.ixlato.lib.pagebuilder.api.response.cards.PromoGraphicCard
import com.ixlato.lib.pagebuilder.api.response.list.DetailedListItem
import com.ixlato.lib.pagebuilder.api.response.parent.PageParentColumn
import com.ixlato.lib.pagebuilder.api.response.parent.PageParentRow
import com.ixlato.lib.pagebuilder.api.response.parent.PageParentSpanningGrid
import com.ixlato.lib.pagebuilder.api.response.parent.PageParentStack
import com.ixlato.lib.pagebuilder.api.response.primitive.PrimitiveButton
import com.ixlato.lib.pagebuilder.api.response.primitive.PrimitiveIconCard
import com.ixlato.lib.pagebuilder.api.response.primitive.PrimitiveImage
import com.ixlato.lib.pagebuilder.api.response.primitive.PrimitiveText
import com.ixlato.lib.pagebuilder.api.response.scroller.ManualImageAutoScroller
import com.ixlato.lib.pagebuilder.api.response.scroller.ManualImageAutoScroller2
import com.ixlato.lib.pagebuilder.compose.HeroScrollerLayout
import com.ixlato.lib.pagebuilder.db.PageContentArrangement
import com.ixlato.lib.pagebuilder.db.PageContentArrangementDatabase
import com.ixlato.lib.pagebuilder.sqldelight.PageContentArrangementDao
import com.ixlato.lib.pagebuilder.sqldelight.pageContentArrangementItemsAdapter
import com.ixlato.lib.pagebuilder.ui.PageBuilderViewModel
import com.ixlato.lib.pagebuilder.ui.arrangementeditor.PageArrangementEditorViewModel
import com.ixlato.lib.shared.links.ClickedLinksDao
import com.ixlato.lib.shared.links.ClickedLinksDaoImpl
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Each single is created once per Koin container and shared. Each factory builds a new view model
 * on every injection, so view models never share state through the container.
 */
val pageBuilderModule = module {

    // Koin picks the three arguments by the parameter types of buildApiService: OkHttpClient,
    // PageBuilderProvider and Moshi. Whichever Moshi is bound in the graph decides how responses
    // are decoded.
    single<PageBuilderApiService> {
        buildApiService(get(), get(), get())
    }

    single<PageBuilderAnalyticTracker> {
        PageBuilderAnalyticTrackerImpl(get())
    }

    single<PageBuilderRepository> {
        PageBuilderRepositoryImpl(get(), get(), get(), get())
    }

    factory<PageBuilderViewModel> {
        PageBuilderViewModel(get(), get(), get(), get(), get(), get())
    }

    // The database is a single, so only one AndroidSqliteDriver opens this database file. The same
    // items adapter is passed for both adapted columns of PageContentArrangement, so both columns
    // are converted the same way.
    single<PageContentArrangementDatabase> {
        PageContentArrangementDatabase(
            AndroidSqliteDriver(PageContentArrangementDatabase.Schema, androidContext(), "page-content-arrangement-database.db"),
            PageContentArrangement.Adapter(pageContentArrangementItemsAdapter, pageContentArrangementItemsAdapter))
    }

    single<PageContentArrangementDao> {
        PageContentArrangementDao(get())
    }

    factory<PageArrangementEditorViewModel> {
        PageArrangementEditorViewModel(get(), get(), get())
    }

    single<ClickedLinksDao> {
        ClickedLinksDaoImpl(get())
    }

    factory<GraphicTextContentCardsViewModel> {
        GraphicTextContentCardsViewModel(get())
    }

}

/**
 * Moshi checks factories in the order they were added. Common adapters come first, then the page
 * builder polymorphic factories, and KotlinJsonAdapterFactory comes last. That way reflection only
 * handles types that no earlier adapter claims. If the reflective factory were added first, it
 * could take over types that need the polymorphic handling.
 */
fun getMoshi(
    useDeserializationFallbackItems: Boolean = false,
    pageBuilderMoshiProvider: PageBuilderMoshiProvider,
    featureFlagsRepository: SharedFeatureFlagsRepository = FeatureFlagsRepositoryDefaultOn
): Moshi {
    return Moshi.Builder()
        .addCommonJsonAdapters(useDeserializationFallbackItems, featureFlagsRepository)
        .addPageBuilderJsonAdapters(pageBuilderMoshiProvider, featureFlagsRepository, useDeserializationFallbackItems)
        .add(KotlinJsonAdapterFactory())
        .build()
}

/**
 * Registers two label-based polymorphic factories on the builder and returns the same builder, so
 * calls can be chained.
 */
fun Moshi.Builder.addPageBuilderJsonAdapters(
    pageBuilderMoshiProvider: PageBuilderMoshiProvider,
    featureFlagsRepository: SharedFeatureFlagsRepository,
    useFallbackItems: Boolean
): Moshi.Builder {
    return apply {
        // Every PageProperty is picked by its "type" field; for example, "row" decodes to
        // PageParentRow. Subtypes from pageBuilderMoshiProvider are appended after the built-in
        // ones and before the default creator is set. When useFallbackItems is true, the default
        // creator wraps the value in a PagePropertyFallback.
        add(
            SemiSafePolymorphicJsonAdapterFactory.of(PageProperty::class.java, "type")
                .withSubtype(PageParentStack::class.java, "stack")
                .withSubtype(PageParentColumn::class.java, "column")
                .withSubtype(PageParentRow::class.java, "row")
                .withSubtype(PageParentSpanningGrid::class.java, "spanning_grid")
                .withSubtype(PrimitiveButton::class.java, "primitive_button")
                .withSubtype(PrimitiveText::class.java, "primitive_text")
                .withSubtype(PrimitiveImage::class.java, "primitive_image")
                .withSubtype(PrimitiveIconCard::class.java, "icon_card_text")
                .withSubtype(PromoGraphicCard::class.java, "promo_graphic_card")
                .withSubtype(PromoCard::class.java, "promo_card")
                .withSubtype(GraphicTextContentCards::class.java, "graphic_text_content_cards")
                .withSubtype(GraphicTextCards::class.java, "graphic_text_cards")
                .withSubtype(IconCards::class.java, "icon_cards")
                .withSubtype(PagePropertyFallback::class.java, "")
                .withSubtype(ManualImageAutoScroller::class.java, "manual_image_scroller")
                .withSubtype(ManualImageAutoScroller2::class.java, "manual_image_scroller_2")
                .withSubtype(DetailedListItem::class.java, "detailed_list_item")
                .addExternalModulePageProperties(pageBuilderMoshiProvider)
                .withDefaultCreator(useFallbackItems) { value -> PagePropertyFallback(value) }
        ).add(
            SemiSafePolymorphicJsonAdapterFactory
                .of(HeroScrollerLayout::class.java, "type")
                .withSubtype(ManualImageAutoScroller2.Legacy::class.java, "legacy")
                .withSubtype(ManualImageAutoScroller2.RightImage::class.java, "right_image")
                .withSubtype(ManualImageAutoScroller2.LeftImage::class.java, "left_image")
        )
    }
}

/**
 * The base URL comes from apiProvider. The RxJava 2 call adapter lets service methods return
 * RxJava 2 types. Response bodies are converted with the Moshi passed in, so only adapters
 * registered on that instance take part in parsing.
 */
fun buildApiService(
    okHttpClient: OkHttpClient,
    apiProvider: PageBuilderProvider,
    moshi: Moshi
): PageBuilderApiService {
    return Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(apiProvider.getBaseUrl())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(PageBuilderApiService::class.java)
}
