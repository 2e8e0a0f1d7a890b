/*
 * Hands Java callers RxJava 2 schedulers and IObservableSchedulerRx2 pairs, looked up from the
 * global Koin container by named qualifier, so Java code needs no Koin syntax. Every getter
 * resolves afresh on each call, with no caching here. All of them need Koin to have been started
 * with matching definitions first, or the lookup fails.
 */
package com.ixlato.lib.rxscheduler;

import io.reactivex.Scheduler;

import org.koin.java.KoinJavaComponent;

/**
 * A fetcher class for getting the observable scheduler.  Use this class from non-kotlin modules instead of
 * calling koin directly.
 */
@kotlin.Deprecated(message = "DO NOT USE IN KOTLIN, use the Koin injections instead")
public class IObservableSchedulerRx2Compat {
    /**
     * The single-scheduler getters look up type Scheduler, while the paired getters below look up
     * IObservableSchedulerRx2. Each qualifier must be registered under the same type that is
     * requested here, or the lookup fails.
     */
    @SuppressWarnings("unused")
    public static Scheduler getMain() { return KoinJavaComponent.get(Scheduler.class, IObservableSchedulerRx2.MAIN); }
    @SuppressWarnings("unused")
    public static Scheduler getTramp() { return KoinJavaComponent.get(Scheduler.class, IObservableSchedulerRx2.TRAMP); }
    @SuppressWarnings("unused")
    public static Scheduler getComp() { return KoinJavaComponent.get(Scheduler.class, IObservableSchedulerRx2.COMP); }
    @SuppressWarnings("unused")
    public static Scheduler getIo() { return KoinJavaComponent.get(Scheduler.class, IObservableSchedulerRx2.IO); }
    @SuppressWarnings("unused")
    public static IObservableSchedulerRx2 getIoComp() { return KoinJavaComponent.get(IObservableSchedulerRx2.class, IObservableSchedulerRx2.IO_COMP); }
    @SuppressWarnings("unused")
    public static IObservableSchedulerRx2 getIoIo() { return KoinJavaComponent.get(IObservableSchedulerRx2.class, IObservableSchedulerRx2.IO_IO); }
    @SuppressWarnings("unused")
    public static IObservableSchedulerRx2 getCompComp() { return KoinJavaComponent.get(IObservableSchedulerRx2.class, IObservableSchedulerRx2.COMP_COMP); }
    @SuppressWarnings("unused")
    public static IObservableSchedulerRx2 getTrampTramp() { return KoinJavaComponent.get(IObservableSchedulerRx2.class, IObservableSchedulerRx2.TRAMP_TRAMP); }
    @SuppressWarnings("unused")
    public static IObservableSchedulerRx2 getMainMain() { return KoinJavaComponent.get(IObservableSchedulerRx2.class, IObservableSchedulerRx2.MAIN_MAIN); }
    @SuppressWarnings("unused")
    public static IObservableSchedulerRx2 getIoMain() { return KoinJavaComponent.get(IObservableSchedulerRx2.class, IObservableSchedulerRx2.IO_MAIN); }
    @SuppressWarnings("unused")
    public static IObservableSchedulerRx2 getCompMain() { return KoinJavaComponent.get(IObservableSchedulerRx2.class, IObservableSchedulerRx2.COMP_MAIN); }
    /**
     * Unlike the others, this passes no qualifier, so it resolves the unnamed
     * IObservableSchedulerRx2 definition.
     */
    public static IObservableSchedulerRx2 getDefault() { return KoinJavaComponent.get(IObservableSchedulerRx2.class); }
}
