package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps, for each bound target (a view or fragment), the observables it is bound to, so that a
 * target can drop all its bindings at once. Targets are held weakly.
 */
public final class PEBindingManager {

    private static final Map<Object, List<PEBaseObservable<?>>> bindings =
            Collections.synchronizedMap(new WeakHashMap<>());

    private PEBindingManager() {}

    static void register(@NonNull Object target, @NonNull PEBaseObservable<?> observable) {
        synchronized (bindings) {
            List<PEBaseObservable<?>> observables = bindings.get(target);
            if (observables == null) {
                observables = new ArrayList<>();
                bindings.put(target, observables);
            }
            if (!observables.contains(observable)) {
                observables.add(observable);
            }
        }
    }

    /**
     * Unbinds the target from every observable it is bound to.
     */
    public static void unbindAll(@NonNull Object target) {
        List<PEBaseObservable<?>> observables;
        synchronized (bindings) {
            observables = bindings.remove(target);
        }
        if (observables != null) {
            for (PEBaseObservable<?> observable : observables) {
                observable.unbindTarget(target);
            }
        }
    }
}
