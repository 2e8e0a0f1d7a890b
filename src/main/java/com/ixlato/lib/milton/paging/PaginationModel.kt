/*
 * Loads a paged list one page at a time from an RxPagingSource and keeps the items in data. Each
 * onLoadNext call either returns the current list, when there is no next page or a load is in
 * flight, or it locks, requests nextPage, appends the results and moves the page counters forward.
 * When the request params change, as judged by conditionForResettingModel, all state is cleared
 * first.
 */
package com.ixlato.lib.milton.paging

import io.reactivex.Scheduler
import io.reactivex.Single
import org.koin.core.qualifier.StringQualifier
import timber.log.Timber
import java.util.concurrent.TimeUnit

open class PaginationModel<DataType, ApiParams>(private val paginationConfig: PaginationConfig,
                                                private val rxPagingSource: RxPagingSource<DataType, ApiParams>,
                                                private val schedulerForLock: Scheduler) {

    companion object {
        val KOIN_SCHEDULER_QUALIFIER = StringQualifier("koin_scheduler_qualifier")
    }

    open var enableDebug = false

    /**
     * Each successful load assigns a new list to this field, so a list already returned by
     * onLoadNext is not changed by this class.
     */
    var data: List<DataType> = emptyList()
        private set

    /**
     * Holds the params of the latest request that got past the lock. It decides resets, and it
     * lets a result that comes back after the params changed be discarded.
     */
    @Volatile protected var lastParam: ApiParams? = null

    /**
     * Stays true from the start of a request until its Single terminates, so concurrent callers
     * get the current list instead of a duplicate request.
     */
    @Volatile
    var lock: Boolean = false
        get() = field
        private set(value) { field = value }

    /**
     * Applied on schedulerForLock before each page result is emitted and the lock is released.
     * With 1000, even a fast response blocks further loads for about a second.
     */
    var delayUnlockMillis: Long = 1000

    open var debugTag = "PaginationModel"

    /**
     * This function determines whether a new request for pagination should clear out the current data.
     * If this returns TRUE, it will effectively reset the pagination model and replace the current data
     * only with the latest request.
     */
    open var conditionForResettingModel: (lastParam: ApiParams?, nextPageParam: ApiParams?) -> Boolean = { first, second -> first != null && first != second }

    /**
     * Is -1 until a page has loaded, then takes the currentPage of the latest result.
     */
    @Volatile
    var currentPage = -1
        private set

    @Volatile
    var nextPage = paginationConfig.initialPage

    @Volatile var hasNextPage = true
        private set

    /**
     * Each null argument leaves its field unchanged, so passing null cannot clear lastParam.
     */
    protected fun setSavedState(savedStateData: List<DataType>? = null,
                                savedStateCurrentPage: Int? = null,
                                savedStateNextPage: Int? = null,
                                savedStateHasNextPage: Boolean? = null,
                                savedStateDelayUnlockMillis: Long? = null,
                                savedStateLastParam: ApiParams? = null) {
        savedStateData?.let { data = savedStateData }
        savedStateCurrentPage?.let { currentPage = savedStateCurrentPage }
        savedStateNextPage?.let { nextPage = savedStateNextPage }
        savedStateHasNextPage?.let { hasNextPage = savedStateHasNextPage }
        savedStateDelayUnlockMillis?.let { delayUnlockMillis = savedStateDelayUnlockMillis }
        savedStateLastParam?.let {
            lastParam = it
        }
    }

    /**
     * Releases the lock as well, so the next onLoadNext starts from initialPage with an empty
     * list.
     */
    open fun reset() {
        Timber.tag(debugTag).d("Pagination model is being reset")

        data = emptyList()
        currentPage = -1
        nextPage = paginationConfig.initialPage
        hasNextPage = true

        lastParam = null
        lock = false
    }

    open fun onLoadNext(otherParams: ApiParams): Single<List<DataType>> {
        // With the default condition, lastParam "a" followed by "b" causes a reset. A null
        // lastParam, as on the first load or after a reset, never does.
        if (conditionForResettingModel(lastParam, otherParams)) {
            if (enableDebug) {
                Timber.tag(debugTag).d(
                        "onLoadNext() calling reset()")
            }

            reset()
        }

        return when {
            !hasNextPage -> {
                if (enableDebug) {
                    Timber.tag(debugTag).d(
                            "There is no next page -- the current list will be returned")
                }

                Single.just(data)
            }
            lock -> {
                if (enableDebug) {
                    Timber.tag(debugTag).d(
                            "Pagination model is locked! The current list will be returned")
                }

                Single.just(data)
            }
            else -> {
                // The lock is set here before any subscription and is released only by doFinally,
                // when the returned Single terminates or is disposed, unless the params changed
                // meanwhile and a newer request holds it.
                lock = true
                lastParam = otherParams

                if (enableDebug) {
                    Timber.tag(debugTag).d(
                            """
                            Making pagination request!
                              Current page = $currentPage
                              Next page = $nextPage
                              Data set size = ${data.size}
                              otherParams = $otherParams
                            """.trimIndent()
                    )
                }

                rxPagingSource
                        .loadSingle(nextPage, otherParams)
                        .delay(delayUnlockMillis, TimeUnit.MILLISECONDS, schedulerForLock)
                        .map { loadResult ->
                            if (conditionForResettingModel(lastParam, otherParams)) {
                                // The params changed while this request was in flight, so its
                                // items are dropped rather than mixed with pages for the new
                                // params.
                                emptyList()
                            } else {
                                hasNextPage = loadResult.hasNext
                                data = data.toMutableList().apply { addAll(loadResult.items) }

                                Timber.tag(debugTag).d(
                                        """
                            Successful result
                               Added ${loadResult.items.size} to data list.
                               Total data size = ${data.size}
                            """.trimIndent())

                                // Counters move only after a successful result. If the request
                                // errors, nextPage stays the same and the next call requests that
                                // page again.
                                currentPage = loadResult.currentPage
                                nextPage = loadResult.nextPage
                                data
                            }
                        }
                        .doFinally { if (!conditionForResettingModel(lastParam, otherParams)) lock = false }
            }
        }
    }

    open class PaginationConfig(val pageSize: Int, val initialPage: Int = 1)
}
