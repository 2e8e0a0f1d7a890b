package epic.mychart.android.library.api.classes;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnCreateCareTeamFragmentListener;
import epic.mychart.android.library.clinical.ClinicalInfoService;
import epic.mychart.android.library.components.ComponentHostFragment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.CareTeamFragment;
import epic.mychart.android.library.utilities.ActivityUtils;

import java.util.List;

/**
 * Provides ability to access Care Team Fragment and Care Team Widget.
 */
@SuppressWarnings("WeakerAccess")
public class WPAPICareTeam {

    private WPAPICareTeam() {
        // So this can't be instantiated
    }

    // The broadcast Action to reload the Care Team Widgets. Register a BroadcastReceiver with an
    // IntentFilter containing this action to receive it.
    public static final String CARE_TEAM_WIDGET_NEED_RELOADED = "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_RELOAD_CARE_TEAM_WIDGET";

    /**
     * Get the access result for care team.
     *
     * @return WPAPIAccessResult.NOT_AUTHENTICATED if there is no user logged in, WPAPIAccessResult.MISSING_SERVER_UPDATE if server resources
     *          for Care Team is missing, WPAPIAccessResult.MISSING_SECURITY if user does not have Care Team
     *          security point, or WPAPIAccessResult.ACCESS_ALLOWED if user can access care team.
     */
    public static WPAPIAccessResult accessResultForCareTeam() {
        // The checks run in order: login state, then server support, then the security point. The
        // first one that fails decides the result.
        if (!ActivityUtils.isLoggedIn()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        if (!ClinicalInfoService.isClinicalInfoAvailable()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }

        if (!ClinicalInfoService.canViewProviderWidgetList()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }
        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Get the Care Team feature name, can be displayed to the end user.
     *
     * @return the name of the feature
     */
    public static String getMyChartNowFeatureName() {
        return BaseFeatureType.CARE_TEAM.getActivityDescriptor();
    }

    /**
     * Create the Care Team Fragment and return it via the callback.
     * The returned Fragment is wrapped with ComponentHostFragment, or null if there are no providers.
     *
     * @param listener    Callback object that will be called when the Care Team is done loading
     */
    public static void makeCareTeamFragment(final IWPOnCreateCareTeamFragmentListener listener) {
        WPAPIAccessResult accessResult = WPAPICareTeam.accessResultForCareTeam();

        // Any result not listed below, including MISSING_SECURITY, is reported as a missing
        // security point.
        switch (accessResult) {
            case ACCESS_ALLOWED:
                ClinicalInfoService.getCareTeam(new ClinicalInfoService.CareTeamListener() {
                    @Override
                    public void onGetCareTeam(List<Provider> providerList, List associatedOrgs) {
                        CareTeamFragment fragment;
                        // An empty care team is not a failure. onCreated receives null instead of
                        // onFailed being called.
                        if (providerList.isEmpty()) {
                            listener.onCreated(null);
                        } else {
                            fragment = CareTeamFragment.newInstance(providerList, associatedOrgs);
                            // The fragment is wrapped in ComponentHostFragment before it is handed
                            // to the caller.
                            listener.onCreated(ComponentHostFragment.wrapFragment(fragment));
                        }
                    }

                    @Override
                    public void onNotGetCareTeam() {
                        listener.onFailed(new WPAPIError("Server error occurs while getting providers", WPAPIErrorType.GENERIC_FAILURE));
                    }
                });
                break;
            case NOT_AUTHENTICATED:
                listener.onFailed(new WPAPIError("User not logged in", WPAPIErrorType.NOT_AUTHENTICATED));
                break;
            case MISSING_SERVER_UPDATE:
                listener.onFailed(new WPAPIError("Server not updated to use Care Team feature", WPAPIErrorType.MISSING_SERVER_UPDATE));
                break;
            default:
                listener.onFailed(new WPAPIError("Care Team security point is missing", WPAPIErrorType.MISSING_SECURITY));
                break;
        }
    }
}
