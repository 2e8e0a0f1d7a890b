// LiveData of the home page feed (its subjects); keeps its observers weakly and tells its model when it becomes active.
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FeedLiveData extends MutableLiveData<Collection> {

    /**
     * Told when the feed gains its first active observer (so a deferred refresh can run).
     */
    public interface FeedLiveDataListener {
        void onFeedLiveDataActive();
    }

    private final FeedLiveDataListener listener;
    private final List<WeakReference> observers = new ArrayList<>();

    public FeedLiveData(FeedLiveDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super Collection> observer) {
        super.observe(owner, observer);
        observers.add(new WeakReference<>(observer));
    }

    @Override
    public void removeObserver(@NonNull Observer<? super Collection> observer) {
        super.removeObserver(observer);
        observers.removeIf(reference -> reference.get() == null || reference.get() == observer);
    }

    /**
     * @return weak references to the observers added through observe
     */
    public List<WeakReference> getObservers() {
        return observers;
    }

    @Override
    protected void onActive() {
        super.onActive();
        if (listener != null) {
            listener.onFeedLiveDataActive();
        }
    }
}
