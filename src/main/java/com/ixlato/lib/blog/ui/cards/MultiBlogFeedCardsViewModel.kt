/*
 * Loads featured blog cards for each feed type and keeps them all in one State keyed by feed type.
 * The state is read from SavedStateHandle at construction and written back on each update and in onCleared.
 * getFeaturedCards fetches from the repository, merges the result into currentState, publishes it
 * and clears the loading flag. A CommonFilterResult posted on Rx2Bus re-runs the fetch for its
 * feed type, using the last max count stored for that type.
 */
package com.ixlato.lib.blog.ui.cards

import androidx.lifecycle.SavedStateHandle

import com.ixlato.lib.blog.api.BlogRepository
import com.ixlato.lib.blog.ui.main.BlogDisplayItem
import com.ixlato.lib.milton.common.filter.CommonFilterResult
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rx2.bus.Rx2Bus
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler

import kotlinx.parcelize.Parcelize

import timber.log.Timber

class MultiBlogFeedCardsViewModel(
        private val blogRepository: BlogRepository,
        private val schedulerRx2: IObservableSchedulerRx2,
        private val errorHandler: Mvvm.ErrorHandler,
        private val savedStateHandle: SavedStateHandle
) : DhBaseViewModel<MultiBlogFeedCardsViewModel.State>() {

    /**
     * With no saved state, every map and the set start empty.
     */
    private var currentState: State = savedStateHandle[SAVED_FEATURED_CARDS_STATE]
            ?: State(emptyMap(), emptyMap(), emptySet())

    init {
        // distinctUntilChanged drops an event equal to the one just handled, so identical repeats
        // cause no refetch.
        Rx2Bus.getInstance().register(CommonFilterResult::class.java)
                .distinctUntilChanged()
                .composeScheduler(schedulerRx2)
                .subscribe(
                        {
                            // A feed type never fetched before has no stored count, so 0 is passed
                            // to the repository.
                            val maxItems = currentState.maxItems[it.feedType] ?: 0 // default setting is 0
                            getFeaturedCards(maxItems, it.feedType)
                        },
                        { Timber.e(it, "Error handling filter event") }
                )
                .let(::addDisposableKt)
    }

    fun getFeaturedCards(maxItems: Int, feedType: String) {
        onNext(loadingSubject, true)
        blogRepository.getBlogFeedCardsItems(maxItems, feedType)
            .composeScheduler(schedulerRx2)
            .subscribe(
                {
                    // The merge reads currentState when the result arrives. With cards held for "a", a
                    // result for "b" keeps both keys, while a new result for "a" replaces its list.
                    // Storing maxItems here is what lets a later filter event reuse the count.
                    // currentState is updated before emitting, so the next merge builds on this
                    // result.
                    currentState = currentState.copy(
                        featuredCards = currentState.featuredCards + (feedType to it),
                        maxItems = currentState.maxItems + (feedType to maxItems)
                    )
                    savedStateHandle[SAVED_FEATURED_CARDS_STATE] = currentState
                    stateSubject.onNext(currentState)
                    onNext(loadingSubject, false)
                },
                {
                    displayError(errorHandler, it)
                    // Loading is cleared on both the success and error paths.
                    onNext(loadingSubject, false)
                }
            )
            .let(::addDisposableKt)
    }

    override fun onCleared() {
        super.onCleared()
        savedStateHandle[SAVED_FEATURED_CARDS_STATE] = currentState
    }

    @Parcelize
    data class State(
            val featuredCards: Map<String, List<BlogDisplayItem>>,
            val maxItems: Map<String, Int>,
            val selectedFilters: Set<FilterParamValue>
    ) : Mvvm.State

    companion object {
        private const val SAVED_FEATURED_CARDS_STATE = "saved_featured_cards_state"
    }
}
