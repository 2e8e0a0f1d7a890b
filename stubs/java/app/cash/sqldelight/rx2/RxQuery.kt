// Stand-in for app.cash.sqldelight:rxjava2-extensions, which the registry does not serve: a query
// as an Observable that emits the query again whenever its tables change, and the mapping of each
// emission to its single row or a default.
@file:JvmName("RxQuery")

package app.cash.sqldelight.rx2

import app.cash.sqldelight.Query
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/** Emits the query at once and after every change; the listener is removed on dispose. */
@JvmOverloads
fun <T : Any> Query<T>.asObservable(scheduler: Scheduler = Schedulers.io()): Observable<Query<T>> =
    Observable.create<Query<T>> { emitter ->
        val query = this
        val listener = object : Query.Listener {
            override fun queryResultsChanged() = emitter.onNext(query)
        }
        addListener(listener)
        emitter.setCancellable { removeListener(listener) }
        emitter.onNext(query)
    }.observeOn(scheduler)

/** Runs each emitted query for at most one row, giving defaultValue when there is none. */
fun <T : Any> Observable<Query<T>>.mapToOneOrDefault(defaultValue: T): Observable<T> =
    map { it.executeAsOneOrNull() ?: defaultValue }
