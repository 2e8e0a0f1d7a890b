/*
 * A pair of RxJava 2 schedulers, one to subscribe on and one to observe on, handed out as stream
 * transformers. The companion holds the Koin qualifiers the schedulers are registered under and
 * the factories for the usual pairs (io, computation, trampoline, Android main thread).
 */
package com.ixlato.lib.rxscheduler

import io.reactivex.CompletableTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

interface IObservableSchedulerRx2 {

    val subscribeOnScheduler: Scheduler
    val observeOnScheduler: Scheduler

    fun <T> schedule(): ObservableTransformer<T, T> =
        ObservableTransformer { it.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler) }

    fun <T> scheduleSingle(): SingleTransformer<T, T> =
        SingleTransformer { it.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler) }

    fun scheduleCompletable(): CompletableTransformer =
        CompletableTransformer { it.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler) }

    companion object {
        // Qualifiers of the paired schedulers (subscribe on, observe on).
        @JvmField val IO_MAIN: Qualifier = named("io_main")
        @JvmField val COMP_MAIN: Qualifier = named("comp_main")
        @JvmField val MAIN_MAIN: Qualifier = named("main_main")
        @JvmField val COMP_COMP: Qualifier = named("comp_comp")
        @JvmField val IO_IO: Qualifier = named("io_io")
        @JvmField val TRAMP_TRAMP: Qualifier = named("tramp_tramp")
        @JvmField val IO_COMP: Qualifier = named("io_comp")

        // Qualifiers of the single raw schedulers.
        @JvmField val TRAMP: Qualifier = named("tramp")
        @JvmField val COMP: Qualifier = named("comp")
        @JvmField val IO: Qualifier = named("io")
        @JvmField val MAIN: Qualifier = named("main")

        @JvmStatic
        fun create(subscribeOn: Scheduler, observeOn: Scheduler): IObservableSchedulerRx2 =
            object : IObservableSchedulerRx2 {
                override val subscribeOnScheduler = subscribeOn
                override val observeOnScheduler = observeOn
            }

        @JvmStatic
        fun subscribeIoObserveAndroidMain() = create(Schedulers.io(), AndroidSchedulers.mainThread())

        @JvmStatic
        fun subscribeComputationObserveAndroidMain() =
            create(Schedulers.computation(), AndroidSchedulers.mainThread())

        @JvmStatic
        fun subscribeMainObservedMain() =
            create(AndroidSchedulers.mainThread(), AndroidSchedulers.mainThread())

        @JvmStatic
        fun subscribeIoObserveComputation() = create(Schedulers.io(), Schedulers.computation())

        @JvmStatic
        fun computation() = create(Schedulers.computation(), Schedulers.computation())

        @JvmStatic
        fun io() = create(Schedulers.io(), Schedulers.io())

        @JvmStatic
        fun trampoline() = create(Schedulers.trampoline(), Schedulers.trampoline())
    }
}
