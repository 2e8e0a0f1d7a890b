/*
 * Registers Koin singletons for RxJava 2 threading: paired subscribe/observe scheduler strategies
 * keyed by qualifiers, plus the raw Scheduler instances, so callers inject threading by name
 * rather than constructing schedulers.
 */
package com.ixlato.lib.rxscheduler

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.dsl.module

val rxSchedulerModule = module {
    // The unqualified binding is what a plain injection of IObservableSchedulerRx2 receives; it
    // uses the same factory as IO_MAIN, so both give io subscription with main-thread observation.
    single<IObservableSchedulerRx2> { IObservableSchedulerRx2.subscribeIoObserveAndroidMain() }
    single<IObservableSchedulerRx2>(IObservableSchedulerRx2.IO_MAIN) { IObservableSchedulerRx2.subscribeIoObserveAndroidMain() }
    single<IObservableSchedulerRx2>(IObservableSchedulerRx2.COMP_MAIN) { IObservableSchedulerRx2.subscribeComputationObserveAndroidMain() }
    single<IObservableSchedulerRx2>(IObservableSchedulerRx2.MAIN_MAIN) { IObservableSchedulerRx2.subscribeMainObservedMain() }

    single<IObservableSchedulerRx2>(IObservableSchedulerRx2.COMP_COMP) { IObservableSchedulerRx2.computation() }
    single<IObservableSchedulerRx2>(IObservableSchedulerRx2.IO_IO) { IObservableSchedulerRx2.io() }
    single<IObservableSchedulerRx2>(IObservableSchedulerRx2.TRAMP_TRAMP) { IObservableSchedulerRx2.trampoline() }
    single<IObservableSchedulerRx2>(IObservableSchedulerRx2.IO_COMP) { IObservableSchedulerRx2.subscribeIoObserveComputation() }

    // Raw Scheduler bindings are keyed by single-scheduler qualifiers, distinct from the paired
    // ones above.
    single<Scheduler>(IObservableSchedulerRx2.TRAMP) { Schedulers.trampoline() }
    single<Scheduler>(IObservableSchedulerRx2.COMP) { Schedulers.computation() }
    single<Scheduler>(IObservableSchedulerRx2.IO) { Schedulers.io() }
    single<Scheduler>(IObservableSchedulerRx2.MAIN) { AndroidSchedulers.mainThread() }

}
