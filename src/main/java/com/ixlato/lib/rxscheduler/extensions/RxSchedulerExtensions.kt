/*
 * Applies an IObservableSchedulerRx2 pair to a stream in one call: subscribe on its first
 * scheduler, observe on its second.
 */
package com.ixlato.lib.rxscheduler.extensions

import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

fun <T> Observable<T>.composeScheduler(scheduler: IObservableSchedulerRx2): Observable<T> =
    compose(scheduler.schedule())

fun <T> Single<T>.composeScheduler(scheduler: IObservableSchedulerRx2): Single<T> =
    compose(scheduler.scheduleSingle())

fun Completable.composeScheduler(scheduler: IObservableSchedulerRx2): Completable =
    compose(scheduler.scheduleCompletable())

fun <T> Maybe<T>.composeScheduler(scheduler: IObservableSchedulerRx2): Maybe<T> =
    subscribeOn(scheduler.subscribeOnScheduler).observeOn(scheduler.observeOnScheduler)
