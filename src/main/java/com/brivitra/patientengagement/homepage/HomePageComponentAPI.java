/*
 * Connects the home page component to the rest of the app. It decides from the organization's
 * feature flags whether the home page, home menu, onboarding and overlays are reachable, builds
 * the feed view or fragments that show them, and signals other parts through broadcast actions.
 * The feed paths get a FeedLiveModel from a ViewModelProvider, seed it with a person and the
 * person list, start observing, then initialize the FeedView. Onboarding state lives in a private
 * shared-preferences file whose file name and key are both KEY_ONBOARDING_COMPLETE_VERSION_KEY:
 * refreshHomePage writes it and shouldShowOverlay reads it. A static menu map is shared
 * process-wide through its getter and setter.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple companion class to the Home Page component.
 */
public class HomePageComponentAPI implements IHomePageComponentAPI {
    /**
     * Public broadcast action names, each built from this class's package path and name followed
     * by the action itself.
     */
    public static final String ACTION_SHOULD_LAUNCH_WELCOME_WIZARD_FOR_UNLINKED = "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_LAUNCH_WELCOME_WIZARD_FOR_UNLINKED";
    public static final String ACTION_MYCC_H2G_LINK_CREATED = "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_MYCC_H2G_LINK_CREATED";
    public static final String ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE = "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE";
    /**
     * Mode string handed to MyChartWebArgs by createWebViewFragment when it builds the shortcut
     * web page arguments.
     */
    private static final String SHORTCUT_PERSONALIZATION_MODE = "changeshortcuts";
    /**
     * Used as both the shared-preferences file name and the key inside it; shouldShowOverlay
     * treats a non-empty stored value as onboarding already recorded.
     */
    public static final String KEY_ONBOARDING_COMPLETE_VERSION_KEY = "isOnboardingComplete";
    /**
     * Security point the user must hold for how-to videos to stay allowed in shouldShowOverlay.
     */
    private static final String FEATURE_ONBOARDING_HOW_TO_VIDEO = "OnboardingHowToVideo";

    /**
     * Static, so one map is shared by every instance for the life of the process; setStaticMenus
     * replaces the map reference rather than merging entries into it.
     */
    private static Map<String, MenuGroup[]> sMenus = new HashMap<>();

    public static Map<String, MenuGroup[]> getStaticMenus() {
        return sMenus;
    }

    public static void setStaticMenus(Map<String, MenuGroup[]> staticMenus) {
        sMenus = staticMenus;
    }

    @Override
    public void prepareHomePage(Context context) {
        // Only sends the feed-invalidated action named after FeedLiveModel; the home page is
        // prepared by whatever receives that action.
        BroadcastManager.sendBroadcastAction(
                context, "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED");
    }

    @Override
    public ComponentAccessResult getHomePageAccess(UserContext userContext) {
        // Checks run in order: a missing user or organization gives NOT_AUTHENTICATED before the
        // HOME_PAGE feature is tested, so a null organization is never dereferenced.
        if (userContext == null || userContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment createProxyFragment(UserContext userContext, IPEPerson personToInspect) {
        Fragment fullHomePageFragment = null;
        // The fragment is built only when both MYCHART_CENTRAL flags are on; in every other case,
        // including a null user or organization, callers get null and must handle it.
        if (userContext != null && userContext.getOrganization() != null &&
                userContext.getOrganization().isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL) &&
                userContext.getOrganization().isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL_V1)) {
            fullHomePageFragment = HomePageFragment.newInstance(userContext, personToInspect);
        }
        return fullHomePageFragment;
    }

    @Override
    public Fragment createOverlayFragment(UserContext userContext, HomepageOverlayType overlayType, IPEPerson personToInspect) {
        // Reuses getHomePageAccess as the gate, so an overlay is created only when the HOME_PAGE
        // feature is available; otherwise the result is null.
        return getHomePageAccess(userContext) == ComponentAccessResult.ACCESS_ALLOWED
                ? HomepageOverlayFactory.newInstance(userContext, overlayType, personToInspect)
                : null;
    }

    @Override
    public View createHomePageView(Context context, Fragment fragment, UserContext userContext) {
        // Set up the Feed View
        FeedView feedView = new FeedView(context);
        // The provider is scoped to the fragment, so repeated calls with the same fragment get the
        // same FeedLiveModel instance.
        FeedLiveModel liveModel = new ViewModelProvider(fragment).get(FeedLiveModel.class);
        IPEPerson defaultPerson = HomePageButtons.getDefaultPerson(userContext);
        // Falls back to the first entry of the person list when there is no default person, so the
        // list must hold at least one person or get(0) throws.
        liveModel.setPeople(defaultPerson != null ? defaultPerson : userContext.getPersonList().get(0), userContext.getPersonList());
        liveModel.observeFeed(context, userContext);

        feedView.initialize(fragment, userContext, 0, 0, liveModel, new FeedView.FeedViewCallbacks());
        // Marked ready only after initialize, which receives the live model already seeded and
        // observing.
        feedView.setReadyForDisplay(true);
        return feedView;

    }

    @Override
    public MyChartWebViewFragment createWebViewFragment(UserContext userContext, PatientContext webPatientContext, Context context) {
        MyChartWebArgs args = new MyChartWebArgs(userContext, webPatientContext, SHORTCUT_PERSONALIZATION_MODE, null);
        // The page title comes from getHomePageTitle, so it switches to the proxy wording for the
        // same patient context.
        return MyChartWebViewFragment.newInstance(args, new ShortcutWebCallbacks(), getHomePageTitle(webPatientContext, context), MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }

    @Override
    public View inflateHomePageView(Context context, FragmentActivity activity, UserContext userContext) {
        FeedView feedView = new FeedView(context);
        // Same flow as createHomePageView, but the model is scoped to the activity, so every
        // caller within that activity shares one FeedLiveModel.
        FeedLiveModel liveModel = new ViewModelProvider(activity).get(FeedLiveModel.class);
        IPEPerson defaultPerson = HomePageButtons.getDefaultPerson(userContext);
        liveModel.setPeople(defaultPerson != null ? defaultPerson : userContext.getPersonList().get(0), userContext.getPersonList());
        liveModel.observeFeed(context, userContext);

        feedView.initialize(activity, userContext, 0, 0, liveModel, new FeedView.FeedViewCallbacks());
        feedView.setReadyForDisplay(true);
        return feedView;
    }

    @Override
    public void refreshHomePage(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY_ONBOARDING_COMPLETE_VERSION_KEY, Context.MODE_PRIVATE).edit();
        // Stores a fixed non-empty string with apply, which writes asynchronously; once stored,
        // shouldShowOverlay sees a non-empty value and returns true.
        editor.putString(KEY_ONBOARDING_COMPLETE_VERSION_KEY, "11.3.2");
        editor.apply();
    }

    @Override
    public String getHomePageTitle(PatientContext webPatientContext, Context context) {
        String titleString = "";
        if (webPatientContext == null) {
            titleString = context.getString(R.string.wp_shortcut_personalization_title_self);
        } else {
            IPEPerson patient = webPatientContext.getPatient();
            String nickname = "";
            if (patient != null) {
                nickname = patient.getNickname();
            }

            // The proxy title is used only when the context is flagged as a proxy and the patient
            // has a non-blank nickname; with no patient the nickname stays blank, so the self
            // title is used, as it is for a null patient context.
            if (!StringUtils.isBlank(nickname) && webPatientContext.isPatientProxy()) {
                titleString = context.getString(R.string.wp_shortcut_personalization_title_proxy, nickname);
            } else {
                titleString = context.getString(R.string.wp_shortcut_personalization_title_self);
            }
        }
        return titleString;
    }

    @Override
    public ComponentAccessResult getOnboardingAccess(UserContext userContext) {
        // Unlike the other access checks, userContext is dereferenced without a null test, so
        // callers must pass a non-null context.
        IPEOrganization org = userContext.getOrganization();
        if (org == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (org.isFeatureAvailable(SupportedFeature.MO_SHORTCUT_PERSONALIZATION)) {
            return ComponentAccessResult.ACCESS_ALLOWED;
        } else {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
    }

    @Override
    public ComponentAccessResult getHomeAccess(UserContext userContext) {
        ComponentAccessResult result;
        // Stricter than getHomePageAccess: both HOME_PAGE and HOME_PAGE_MENU_AUDIT must be
        // available, and missing either one yields MISSING_SERVER_UPDATE.
        if (userContext == null || userContext.getOrganization() == null) {
            result = ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE) ||
                !userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE_MENU_AUDIT)) {
            result = ComponentAccessResult.MISSING_SERVER_UPDATE;
        } else {
            result = ComponentAccessResult.ACCESS_ALLOWED;
        }
        return result;
    }

    @Override
    public boolean shouldShowOverlay(Context context, UserContext userContext) {
        boolean shouldSuppressOverlay;
        boolean showHowToVideos;
        boolean suppressHowToVideoViaSecurityPoints;
        boolean suppressHowToVideoViaLocale;
        IPEOrganization organization = userContext.getOrganization();
        // An organization that suppresses homepage onboarding returns true at once, before
        // preferences or features are read.
        if (organization != null && organization.shouldSuppressHomepageOnboarding(context)) {
            return true;
        }
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(KEY_ONBOARDING_COMPLETE_VERSION_KEY, Context.MODE_PRIVATE);
        String onboardingCompleteVersion = pref.getString(KEY_ONBOARDING_COMPLETE_VERSION_KEY, "");
        shouldSuppressOverlay = false;
        // Without an organization, how-to videos are treated as unavailable.
        showHowToVideos = organization != null && organization.isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS);
        // A null user counts as not suppressed here; only a present user who lacks the
        // how-to-video security point suppresses.
        suppressHowToVideoViaSecurityPoints = userContext.getUser() != null && !userContext.getUser().hasSecurityPoint(FEATURE_ONBOARDING_HOW_TO_VIDEO);
        List<String> supportedLocales = new ArrayList<>(ListUtil2.asList("en-US", "es-US"));
        // Suppresses unless the current locale's string form equals en-US exactly and the app
        // locale's string form is en-US or es-US.
        suppressHowToVideoViaLocale = !LocaleUtil.getCurrentLocale().toString().equals("en-US") || !supportedLocales.contains(LocaleUtil.getAppLocale().toString());
        if (!showHowToVideos || suppressHowToVideoViaSecurityPoints || suppressHowToVideoViaLocale) {
            shouldSuppressOverlay = true;
        }
        // When suppressed and a value is already stored, refreshHomePage overwrites it with its
        // fixed value.
        if (shouldSuppressOverlay && !onboardingCompleteVersion.equals("")) {
            refreshHomePage(context);
        }
        // True whenever suppressed; otherwise true only if onboarding was already recorded.
        // Example: all checks pass with nothing stored gives false, while a missing HOW_TO_VIDEOS
        // feature gives true whatever is stored.
        return shouldSuppressOverlay ? shouldSuppressOverlay : !onboardingCompleteVersion.equals("");
    }

    @Override
    public void bindHomePageView(View view, UserContext userContext, IPEPerson person) {
        // Only a FeedView gets its people updated; any other view is left unchanged without error.
        if (view instanceof FeedView) {
            ((FeedView) view).getLiveModel().setPeople(person, userContext.getPersonList());
        }
    }

    @Override
    public void showHomePage(Context context) {
        // Sends the menu reload action named after MenusLiveModel through sendBroadcast, unlike
        // prepareHomePage, which uses sendBroadcastAction.
        BroadcastManager.sendBroadcast(
                context, "com.brivitra.patientengagement.homepage.broadcast.MenusLiveModel#ACTION_RELOAD_HOME_PAGE_MENU");
    }
}
