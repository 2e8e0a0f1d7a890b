/*
 * A process-wide cache, keyed by patient context id, of goals, care team providers with the names
 * of organizations that failed, and campaigns for the springboard. fetchData answers at once when
 * all three parts are cached, passing isBgRefresh false; otherwise it registers the callback and
 * starts fetches for the missing parts only. Each fetch, whether it succeeds, fails or is not
 * allowed, ends in a store method that writes a list (empty where nothing was loaded) and calls
 * notifyCallbacks. Once all three parts exist, the pending callbacks fire with isBgRefresh true
 * and are removed. Store methods do nothing without a valid session, and the clear and remove
 * methods force later refetches.
 */
package epic.mychart.android.library.springboard;

import android.util.SparseArray;

import epic.mychart.android.library.campaigns.CampaignsService;
import epic.mychart.android.library.clinical.ClinicalInfoService;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.ActivityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SpringboardDataCache {
    /**
     * Presence of a key means that part is loaded, even when the stored list is empty.
     */
    private static final SparseArray<List<Goal>> goals = new SparseArray<>();

    private static final SparseArray<List<Provider>> careTeams = new SparseArray<>();
    private static final SparseArray<List> campaigns = new SparseArray<>();
    /**
     * Callbacks waiting per patient until all three parts are stored; fetchData adds them and
     * notifyCallbacks removes them.
     */
    private static final Map<Integer, List<DataCallback>> pendingCallbacks = new ConcurrentHashMap<>();
    private static final SparseArray<List<String>> failedOrgs = new SparseArray<>();
    private SpringboardDataCache() {
    }

    static void putCampaigns(int patientContextId, List c) {
        SpringboardDataCache.storeCampaigns(patientContextId, c);
    }

    static void putCareTeam(int patientContextId, List<Provider> providers, List<String> errorOrgs) {
        SpringboardDataCache.storeCareTeam(patientContextId, providers, errorOrgs);
    }

    static void putGoals(int patientContextId, List<Goal> g, boolean activitiesEnabled) {
        SpringboardDataCache.storeGoals(patientContextId, g, activitiesEnabled);
    }

    public static void clearCareTeams() {
        careTeams.clear();
    }

    /**
     * Removing only the campaigns makes the next fetchData refetch campaigns while keeping the
     * goals and care team.
     */
    public static void removeCampaigns(int patientContextId) {
        if (hasCampaigns(patientContextId)) {
            campaigns.remove(patientContextId);
        }
    }
    
    /**
     * The store methods are synchronized on the class, so each write and its notification run
     * under one lock.
     */
    private static synchronized void storeCampaigns(int patientContextId, List c) {
        if (!ActivityUtils.hasValidSession()) { return; }

        campaigns.put(patientContextId, c);
        notifyCallbacks(patientContextId);
    }

    public static void fetchData(int patientContextId, List<BaseFeatureType> filteredFeatures, final DataCallback cb) {
        // If care team is filtered out of the springboard, just return an empty list of providers
        if (BaseFeatureType.isFeatureFiltered(BaseFeatureType.CARE_TEAM, filteredFeatures)) {
            SpringboardDataCache.storeCareTeam(patientContextId, Collections.<Provider>emptyList(), Collections.<String>emptyList());
        }

        // Example: care team and goals cached but campaigns missing, so the callback is registered
        // and only campaigns are fetched; it fires later with isBgRefresh true.
        if(hasCareTeam(patientContextId) && hasGoals(patientContextId) && hasCampaigns(patientContextId)) {
            cb.onDataReady(getGoals(patientContextId), getCareTeam(patientContextId), getCampaigns(patientContextId), getFailedOrgs(patientContextId), false);
        }
        else if(registerCallback(patientContextId, cb)) {
            if (!hasCareTeam(patientContextId)) {
                fetchCareTeam(patientContextId);
            }
            if (!hasGoals(patientContextId)) {
                fetchGoals(patientContextId);
            }
            if (!hasCampaigns(patientContextId)) {
                fetchCampaigns(patientContextId);
            }
        }
    }

    private static synchronized void storeCareTeam(int patientContextId, List<Provider> providers, List<String> errOrgs) {
        if (!ActivityUtils.hasValidSession()) { return; }

        careTeams.put(patientContextId, providers);
        // Failed organizations are stored together with the care team, so both keys are present
        // for a patient at the same time.
        failedOrgs.put(patientContextId, errOrgs);

        notifyCallbacks(patientContextId);
    }

    private static synchronized void storeGoals(int patientContextId, List<Goal> g, boolean activitiesEnabled) {
        if (!ActivityUtils.hasValidSession()) { return; }

        goals.put(patientContextId, g);
        notifyCallbacks(patientContextId);
    }

    /**
     * Adds the callback to the pending list for the patient.
     * Returns false if it is already waiting there.
     */
    private static boolean registerCallback(int patientContextId, DataCallback callback) {
        // Creates the patient's list on first use, then rejects a callback already in it by
        // equals.
        List<DataCallback> cbs = pendingCallbacks.get(patientContextId);
        if (cbs == null) {
            pendingCallbacks.put(patientContextId, new ArrayList<DataCallback>());
        }

        List<DataCallback> callbacks = pendingCallbacks.get(patientContextId);
        for (DataCallback cb : callbacks) {
            if (callback.equals(cb)) {
                return false;
            }
        }

        pendingCallbacks.get(patientContextId).add(callback);
        return true;
    }

    public static List getCampaigns(int patientContextId) {
        if (!hasCampaigns(patientContextId)) {
            return null;
        }

        return campaigns.get(patientContextId);
    }

    /**
     * Drops every cached part for every patient, so the next fetchData for any patient fetches all
     * three again.
     */
    public static void clearAll() {
        careTeams.clear();
        goals.clear();
        campaigns.clear();
        failedOrgs.clear();
    }

    // region retrieval methods

    private static List<Provider> getCareTeam(int patientContextId) {
        if (!hasCareTeam(patientContextId)) {
            return null;
        }

        return careTeams.get(patientContextId);
    }

    private static List<String> getFailedOrgs(int patientContextId) {
        if(!hasFailedOrgs(patientContextId)) {
            return null;
        }

        return failedOrgs.get(patientContextId);
    }

    private static List<Goal> getGoals(int patientContextId) {
        if (!hasGoals(patientContextId)) {
            return null;
        }

        return goals.get(patientContextId);
    }

    private static boolean hasCampaigns(int patientContextId) {
        // indexOfKey is negative when the key is absent; a stored empty list still counts as
        // present.
        return campaigns.indexOfKey(patientContextId) >= 0;
    }

    private static boolean hasCareTeam(int patientContextId) {
        return careTeams.indexOfKey(patientContextId) >= 0;
    }

    private static boolean hasFailedOrgs(int patientContextId) {
        return failedOrgs.indexOfKey(patientContextId) >=0;
    }

    private static boolean hasGoals(int patientContextId) {
        return goals.indexOfKey(patientContextId) >= 0;
    }

    // endregion

    // region HTTP fetch methods

    /**
     * Dispatches the pending callbacks of the patient once care team, goals
     * and campaigns are all stored.
     */
    private static void notifyCallbacks(int patientContextId) {
        if (hasCareTeam(patientContextId) && hasGoals(patientContextId) && hasCampaigns(patientContextId)) {
            // Removing the list before calling means each callback fires once; later stores for
            // this patient find nothing to notify.
            List<DataCallback> callbacks = pendingCallbacks.remove(patientContextId);
            if (callbacks != null) {
                for (DataCallback cb : callbacks) {
                    if (cb != null) {
                        // An exception from one callback is swallowed so the remaining callbacks
                        // still run.
                        try {
                            cb.onDataReady(getGoals(patientContextId), getCareTeam(patientContextId), getCampaigns(patientContextId), getFailedOrgs(patientContextId), true);
                        }
                        catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }

    private static void fetchCampaigns(final int patientContextId) {
        // Without campaign support an empty list is stored at once, so that part completes without
        // a request.
        if (CampaignsService.isCampaignsAvailable()) {
            CampaignsService.getCampaigns(patientContextId, new CampaignsService.CampaignListListener() {
                @Override
                public void onCampaignsLoaded(List campaignList) {
                    putCampaigns(patientContextId, campaignList);
                }

                @Override
                public void onError() {
                    // A failed request is stored as an empty list so that waiting callbacks still
                    // fire.
                    putCampaigns(patientContextId, Collections.emptyList());
                }
            });
        }
        else {
            storeCampaigns(patientContextId, Collections.emptyList());
        }
    }

    private static void fetchCareTeam(final int patientContextId) {
        // Fetches only when the patient at this index may see the provider widget list; otherwise
        // an empty care team is stored at once.
        if (ClinicalInfoService.canViewProviderWidgetList(WPUser.getCurrentUserOrNew().getPatientAt(patientContextId))) {
            ClinicalInfoService.getCareTeam(patientContextId, new ClinicalInfoService.CareTeamListener() {
                @Override
                public void onGetCareTeam(List<Provider> careTeam, List error) {
                    putCareTeam(patientContextId, careTeam, error);
                }

                @Override
                public void onNotGetCareTeam() {
                    // A failed care team request stores empty providers and no failed
                    // organizations, so waiting callbacks still fire.
                    putCareTeam(patientContextId, Collections.<Provider>emptyList(), Collections.<String>emptyList());
                }
            });
        }
        else {
            storeCareTeam(patientContextId, Collections.<Provider>emptyList(), Collections.<String>emptyList());
        }
    }

    private static void fetchGoals(final int patientContextId) {
        // Fetches only when the patient may review goals; otherwise empty goals are stored at
        // once.
        if (ClinicalInfoService.canViewGoalsReview(WPUser.getCurrentUserOrNew().getPatientAt(patientContextId))) {
            ClinicalInfoService.getGoals(patientContextId, "", new ClinicalInfoService.GoalsListener() {
                @Override
                public void onGetGoals(List<Goal> goals, boolean activitiesEnabled) {
                    putGoals(patientContextId, goals, activitiesEnabled);
                }

                @Override
                public void onNotGetGoals() {
                    // A failed goals request stores an empty list so that waiting callbacks still
                    // fire.
                    putGoals(patientContextId, Collections.<Goal>emptyList(), false);
                }
            });
        }
        else {
            storeGoals(patientContextId, Collections.<Goal>emptyList(), false);
        }
    }

    // endregion

    public interface DataCallback {
        void onDataReady(List<Goal> goalList, List<Provider> careTeam, List campaignList, List<String> failedOrgs, boolean isBgRefresh);
    }
}
