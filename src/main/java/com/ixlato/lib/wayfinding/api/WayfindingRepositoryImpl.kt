/*
 * Builds the wayfinding data a screen needs by fetching JSON through the shared network wrapper,
 * decoding it with Moshi and reshaping it into select-list items. Most methods start from the same
 * few raw feeds: buildings, frequent destinations, all destinations and categories, plus UI
 * labels. The UI labels and path requests first resolve a language code from the building's
 * language list. The UI-list methods combine several of these streams with zip, so each result
 * appears only after every source stream has emitted.
 */
package com.ixlato.lib.wayfinding.api

import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.shared.common.network.SharedNetworkCallsRxWrapper
import com.ixlato.lib.wayfinding.R
import com.ixlato.lib.wayfinding.WayfindingProvider
import com.ixlato.lib.wayfinding.api.response.Building
import com.ixlato.lib.wayfinding.api.response.Category
import com.ixlato.lib.wayfinding.api.response.Destination
import com.ixlato.lib.wayfinding.api.response.Node
import com.ixlato.lib.wayfinding.api.response.Path
import com.ixlato.lib.wayfinding.api.response.UiLabel
import com.ixlato.lib.wayfinding.api.response.getKeywordTranslations
import com.ixlato.lib.wayfinding.api.response.getNameTranslation
import com.ixlato.lib.wayfinding.api.response.getText
import com.ixlato.lib.wayfinding.ui.select.list.TitleItem
import com.ixlato.lib.wayfinding.ui.select.list.WayfindingSelectListItem
import com.ixlato.lib.wayfinding.ui.select.list.WayfindingSelectListItem.SearchSelection
import com.ixlato.lib.wayfinding.ui.select.list.WayfindingSelectListItem.WaypointSelection
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.reactivex.Observable

/**
 * Holds no mutable state. Every method builds a fresh Rx chain from the injected service, wrapper,
 * provider and Moshi instance, so the methods can be called in any order.
 */
class WayfindingRepositoryImpl(
    private val service: WayfindingApiService,
    private val sharedNetworkCallsRxWrapper: SharedNetworkCallsRxWrapper,
    private val provider: WayfindingProvider,
    private val moshi: Moshi
) : WayfindingRepository {
    /**
     * Resolves the user's language first, then fetches the labels for that code. With concatMap,
     * if the language stream emits more than once, each label request runs to completion in
     * emission order.
     */
    override fun getUiLabels(buildingId: Int): Observable<List<UiLabel>> {
        return getUserLanguageCode(provider, buildingId).concatMap { languageCode ->
            sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxByteArray(
                    WayfindingApiService.getUiLabelsEndpoint(languageCode)
            ).map<List<UiLabel>> {
                // A parameterized List<UiLabel> type is passed so Moshi decodes a top-level JSON
                // array into typed elements. The other list endpoints use the same pattern with
                // their own element type.
                moshi.adapter<List<UiLabel>>(Types.newParameterizedType(List::class.java, UiLabel::class.java)).fromJson(it)
            }
        }
    }

    /**
     * Only buildings whose id appears in provider.buildingIds are kept. If the provider
     * returns an empty collection, the result is an empty list.
     */
    override fun getBuildings(): Observable<List<Building>> {
        return sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxByteArray(
                WayfindingApiService.getBuildingsEndpoint()
        ).map<List<Building>> {
            moshi.adapter<List<Building>>(Types.newParameterizedType(List::class.java, Building::class.java)).fromJson(it)
        }
        .map { listOfBuildings ->
            listOfBuildings.filter { building ->
                building.id in provider.buildingIds
            }
        }
    }

    /**
     * Each node may carry several destinations, and a node with a null list contributes nothing.
     * For example, nodes with destinations [3,5], null and [5] give [3,5,5]. Duplicates are kept
     * because nothing removes them.
     */
    override fun getFrequentDestinationIds(buildingId: Int): Observable<List<Int>> {
        return sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxByteArray(
                WayfindingApiService.getFrequentsEndpoint(buildingId)
        ).map<List<Node>> {
            moshi.adapter<List<Node>>(Types.newParameterizedType(List::class.java, Node::class.java)).fromJson(it)
        }
        .map { nodes ->
            nodes.map { node ->
                node.destinations.orEmpty().mapNotNull {
                    it.destinationId
                }
            }.flatten() // results will be flattened into one id list
        }
    }

    override fun getAllDestinations(buildingId: Int): Observable<List<Destination>> {
        return sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxByteArray(
                WayfindingApiService.getLocationsEndpoint(buildingId)
        ).map<List<Destination>> {
            moshi.adapter<List<Destination>>(Types.newParameterizedType(List::class.java, Destination::class.java)).fromJson(it)
        }
    }

    override fun getCategories(buildingId: Int): Observable<List<Category>> {
        return sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxByteArray(
                WayfindingApiService.getCategoriesEndpoint(buildingId)
        ).map<List<Category>> {
            moshi.adapter<List<Category>>(Types.newParameterizedType(List::class.java, Category::class.java)).fromJson(it)
        }
    }

    override fun getFrequentsUiList(buildingId: Int): Observable<List<CommonLazyItem>> {
        // zip pairs the three streams by emission index, so one combined list is produced per
        // matching triple. The frequent destinations keep the order of allDestinations, not the
        // order of the frequent id list.
        return Observable.zip(
            getFrequentDestinationIds(buildingId),
            getAllDestinations(buildingId),
            getUiLabels(buildingId)
        ) { frequentDestinationIds, allDestinations, uiLabels ->
            val frequentDestinations = allDestinations.filter { destination ->
                destination.destinationId in frequentDestinationIds
            }
            val frequentItems = frequentDestinations.map { destination ->
                val destinationId = destination.nodeIds?.firstOrNull().toString()
                // locationId is taken from the destination's first node id, converted to a string.
                // The name falls back to an empty string when the provider gives no translation.
                WayfindingSelectListItem.FrequentSelection(
                    text = destination.getNameTranslation(provider) ?: "",
                    id = destinationId
                )
            }
            // When no destination matches, the result is an empty list with no title. Otherwise
            // the title comes first and is followed by the items.
            mutableListOf<CommonLazyItem>().apply {
                if(frequentItems.isNotEmpty()){
                    // The title text is looked up in the fetched labels using the provider's
                    // frequently-used label id. The string resource is passed alongside as
                    // translationId.
                    add(
                        TitleItem(
                            titleText = uiLabels.getText(provider.uiLabelIds.frequentlyUsedId),
                            titleResId = R.string.wayfinding_select_frequent_items_title
                        )
                    )
                    addAll(frequentItems) //connect frequent items after the title item
                }
            }.toList()
        }
    }

    /**
     * zipWith pairs each category list with a label list. An empty category list yields an empty
     * result with no title.
     */
    override fun getCategoriesUiList(buildingId: Int): Observable<List<CommonLazyItem>> {
        return getCategories(buildingId)
            .zipWith(getUiLabels(buildingId)){ categoryNames, uiLabels ->
                mutableListOf<CommonLazyItem>().apply {
                    // A category with a null id becomes categoryId 0, so several such categories
                    // all share that value.
                    val categoryItems = categoryNames.map{ category ->
                        WayfindingSelectListItem.CategorySelection(
                            text = category.getNameTranslation(provider) ?: "",
                            id = category.id ?:0
                        )
                    }

                    if(categoryItems.isNotEmpty()){
                        add(
                            TitleItem(
                                titleText = uiLabels.getText(provider.uiLabelIds.categoriesId),
                                titleResId = R.string.wayfinding_select_category_items_title
                            )
                        )
                        addAll(categoryItems) //connect categories items after the title item
                    }
                }.toList()
            }
    }

    /**
     * Produces one search entry per destination with no filtering. Keywords default to an empty
     * list when the provider returns none.
     */
    override fun getSearchItems(buildingId: Int): Observable<List<SearchSelection>> {
        return getAllDestinations(buildingId)
            .map { allDestinations ->
                allDestinations.map { destination ->
                    val destinationId = destination.nodeIds?.firstOrNull().toString()
                    SearchSelection(
                        text = destination.getNameTranslation(provider) ?: "",
                        id = destinationId,
                        keywords = destination.getKeywordTranslations(provider).orEmpty()
                    )
                }
            }
    }

    /**
     * Keeps only destinations whose categoryIds contain the given id. A destination with null
     * categoryIds is excluded, because the comparison with true fails for null.
     */
    override fun getWaypoints(buildingId: Int, categoryId: Int): Observable<List<WaypointSelection>> {
        return getAllDestinations(buildingId)
            .map { allDestinations ->
                allDestinations.filter { destination ->
                    destination.categoryIds?.contains(categoryId) == true
                }.map { destination ->
                    val destinationId = destination.nodeIds?.firstOrNull().toString()
                    WaypointSelection(
                        text = destination.getNameTranslation(provider) ?: "",
                        id = destinationId
                    )
                }
            }
    }

    /**
     * Each resolved language code triggers one path request through the service. flatMapSingle
     * merges the resulting single-value calls into this Observable.
     */
    override fun getPath(buildingId: Int, startId: Int, endId: Int, avoidStairs: Boolean): Observable<Path> {
        return getUserLanguageCode(provider, buildingId).flatMapSingle { languageCode ->
            service.getPath(buildingId, startId, endId, avoidStairs, languageCode)
        }
    }

    /**
     * Decodes one Building object and turns its languages into an ordered list of codes. The
     * provider then picks the user's code from that list. For example, main "en" with others "es"
     * and null gives ["en","es"].
     */
    internal fun getUserLanguageCode(provider: WayfindingProvider, buildingId: Int): Observable<String> {
        return sharedNetworkCallsRxWrapper.getAndCacheNetworkCallRxByteArray(
                WayfindingApiService.getUserLanguageCodeEndpoint(
                        buildingId
                )
        ).map<Building> { moshi.adapter(Building::class.java).fromJson(it) }
            .map {
                // main language first, followed by the building's other languages
                mutableListOf<String>().apply {
                    // A missing main language is simply skipped, so the list may start with one of
                    // the other languages.
                    it.mainLanguage?.let { mainLanguage ->
                        add(mainLanguage)
                    }
                    // Null language codes are dropped. A null otherLanguages list adds nothing.
                    it.otherLanguages?.mapNotNull { language ->
                        language.languageCode
                    }?.let { list ->
                        addAll(list)
                    }
                }
            }.map { languageCodes ->
                provider.getUserLanguageCode(languageCodes)
            }
    }
}
