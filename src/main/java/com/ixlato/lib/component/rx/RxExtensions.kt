/*
 * Combines two or three independent Observable or Single calls into one result, subscribing each
 * call on the same scheduler so they run concurrently and handing their results to a combining
 * function. When no scheduler is passed, one is fetched from koin by the Scheduler type with the
 * IObservableSchedulerRx2.IO qualifier, so koin must already be started.
 */
package com.ixlato.lib.component.rx

import com.ixlato.lib.component.di.koin
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import io.reactivex.Scheduler
import io.reactivex.annotations.CheckReturnValue

/**
 * Need to make a make a call or a series of calls? We got you!
 */
object RxExtensions {

    /**
     * zip pairs emissions by index, so the first item of each call is combined together, then the
     * second, and so on; if call1 emits 3 items and call2 emits 1, only one R is emitted. An error
     * from either call ends the result.
     */
    @CheckReturnValue
    fun <T1, T2, R : Any> makeCallsInParallel(
        call1: io.reactivex.Observable<T1>,
        call2: io.reactivex.Observable<T2>,
        scheduler: Scheduler = koin.get(Scheduler::class,
            IObservableSchedulerRx2.IO
        ),
        combining: (T1, T2) -> R
    ): io.reactivex.Observable<R> = io.reactivex.Observable.zip(
        call1.subscribeOn(scheduler),
        call2.subscribeOn(scheduler)
    ) { t1, t2 -> combining.invoke(t1, t2) }

    /**
     * Three-way form of the Observable zip, with the same index pairing, so the result emits only
     * as many items as the shortest call.
     */
    @CheckReturnValue
    fun <T1, T2, T3, R : Any> io.reactivex.Observable<*>.makeCallsInParallel(
        call1: io.reactivex.Observable<T1>,
        call2: io.reactivex.Observable<T2>,
        call3: io.reactivex.Observable<T3>,
        scheduler: Scheduler = koin.get(Scheduler::class,
            IObservableSchedulerRx2.IO
        ),
        combining: (T1, T2, T3) -> R
    ): io.reactivex.Observable<R> = io.reactivex.Observable.zip(
        call1.subscribeOn(scheduler),
        call2.subscribeOn(scheduler),
        call3.subscribeOn(scheduler)
    ) { t1, t2, t3 -> combining.invoke(t1, t2, t3) }

    /**
     * Single.zip waits until both calls succeed and emits exactly one R; if either call fails,
     * that error is passed on and combining never runs.
     */
    @CheckReturnValue
    fun <T1, T2, R : Any> makeCallsInParallel(
        call1: io.reactivex.Single<T1>,
        call2: io.reactivex.Single<T2>,
        scheduler: Scheduler = koin.get(Scheduler::class,
            IObservableSchedulerRx2.IO
        ),
        combining: (T1, T2) -> R
    ): io.reactivex.Single<R> = io.reactivex.Single.zip(
        call1.subscribeOn(scheduler),
        call2.subscribeOn(scheduler)
    ) { t1, t2 -> combining.invoke(t1, t2) }

    /**
     * Like the two-call Single form, all three results must arrive before combining runs.
     */
    @CheckReturnValue
    fun <T1, T2, T3, R : Any> makeCallsInParallel(
        call1: io.reactivex.Single<T1>,
        call2: io.reactivex.Single<T2>,
        call3: io.reactivex.Single<T3>,
        scheduler: Scheduler = koin.get(Scheduler::class,
            IObservableSchedulerRx2.IO
        ),
        combining: (T1, T2, T3) -> R
    ): io.reactivex.Single<R> = io.reactivex.Single.zip(
        call1.subscribeOn(scheduler),
        call2.subscribeOn(scheduler),
        call3.subscribeOn(scheduler)
    ) { t1, t2, t3 -> combining.invoke(t1, t2, t3) }
}
