/*
 * Loads the list of custom features and hands it to the host activity through FeaturesCallback.
 * onCreate asks ExtensibleLinkHelper for the features; onFeaturesLoaded keeps the visible ones and
 * starts TimedPollingHelper on them, and onPollingComplete then delivers the list. The instance is
 * retained across activity recreation, and the list and loaded flag are saved, so a later onCreate
 * can deliver the cached list instead of fetching again. The callback is bound in onAttach and
 * cleared in onDetach, and a delivery is skipped while it is null.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.TimedPollingHelper;

import java.util.ArrayList;
import java.util.List;

public class CustomFeaturesFragment extends BaseFragment implements ExtensibleLinkHelper.CustomFeaturesListener, TimedPollingHelper.PollingListener {
    private FeaturesCallback callback;
    /**
     * Reports back to this fragment through the PollingListener methods onPollingComplete and
     * isActivityFinishing.
     */
    private TimedPollingHelper pollingHelper = new TimedPollingHelper(this);
    private ArrayList<CustomFeature> features = new ArrayList(0);
    private boolean didLoadCustomFeatures = false;
    /**
     * Set once the feature request is sent, so a further onCreate on this instance does not send a
     * second request while the first is pending.
     */
    private boolean loadRequested = false;

    public CustomFeaturesFragment() { }

    /**
     * Delivers only when the polling helper has finished; otherwise returns and leaves delivery to
     * onPollingComplete.
     */
    private void deliverFeatures() {
        if(!pollingHelper.isPollingComplete()) {
            return;
        }

        didLoadCustomFeatures = true;
        callback.onFeaturesReady(features);
    }
    /**
     * An empty or missing bundle leaves the current list and flag untouched; otherwise the saved
     * list replaces the current one.
     */
    private void restoreState(Bundle savedInstanceState) {
        if(savedInstanceState == null || savedInstanceState.isEmpty()) {
            return;
        }

        features.clear();

        ArrayList<CustomFeature> savedCustomFeatures = savedInstanceState.getParcelableArrayList("." + "springboard.WPFeatureLoadingFragment#_features");
        features.addAll(savedCustomFeatures);

        didLoadCustomFeatures = savedInstanceState.getBoolean("." + "springboard.WPFeatureLoadingFragment#_didLoadCustomFeatures");
    }

    private void loadFeatures(ArrayList<CustomFeature> features) {
        pollingHelper.startPolling(getContext(), features);
    }

    public static CustomFeaturesFragment newInstance() {
        CustomFeaturesFragment fragment = new CustomFeaturesFragment();
        // Retaining the instance keeps the list and flags across configuration changes; the
        // callback is rebound to the new activity in onAttach.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onError(WebServiceResult result){
        if (callback == null) {
            return;
        }
        Toast.makeText(getContext(), R.string.wp_main_customfeatureserror, Toast.LENGTH_LONG).show();
        callback.onFeaturesReady(features);
    }
    @Override
    public void onPollingComplete() {
        didLoadCustomFeatures = true;
        if (callback != null) {
            callback.onFeaturesReady(features);
        }
    }

    @Override
    public boolean isActivityFinishing() {
        return getActivity().isFinishing();
    }

    public void setDidLoadCustomFeatures(boolean didLoadCustomFeatures) {
        this.didLoadCustomFeatures = didLoadCustomFeatures;
    }

    public boolean isDidLoadCustomFeatures() {
        return didLoadCustomFeatures;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FeaturesCallback; any other context fails fast with a
        // ClassCastException.
        if (context instanceof FeaturesCallback) {
            callback = (FeaturesCallback) context;
        }
        else {
            throw new ClassCastException(context.toString() + " must implement " + FeaturesCallback.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!ActivityUtils.hasValidSession()) {
            return;
        }

        restoreState(savedInstanceState);

        // Three cases: nothing requested and nothing loaded, so fetch; already loaded, so deliver
        // the cached list through the null path of onFeaturesLoaded; requested but not finished,
        // so wait for the result.
        if (!loadRequested && !didLoadCustomFeatures) {
            ExtensibleLinkHelper.getCustomFeatures(this);
            loadRequested = true;
        } else if (didLoadCustomFeatures) {
            onFeaturesLoaded(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a callback arriving after detach cannot reach the old activity; such a
        // callback is then skipped.
        callback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreState.
        outState.putParcelableArrayList("." + "springboard.WPFeatureLoadingFragment#_features", features);
        outState.putBoolean("." + "springboard.WPFeatureLoadingFragment#_didLoadCustomFeatures", didLoadCustomFeatures);
    }

    public ArrayList getFeatures() {
        return features;
    }

    @Override
    public void onFeaturesLoaded(AlertCollection alerts) {
        // A non-null collection replaces the list with its visible items and starts polling on
        // them, with delivery deferred to onPollingComplete; null means there is nothing new, so
        // the existing list is delivered if polling is done.
        if (alerts != null) {
            features.clear();
            // filter so that we only show visible features to the user
            features.addAll(CustomFeature.filterVisible(alerts.getItems()));

            loadFeatures(features);
            return;
        }

        deliverFeatures();
    }

    public interface FeaturesCallback {
        void onFeaturesReady(List<CustomFeature> features);
    }
}
