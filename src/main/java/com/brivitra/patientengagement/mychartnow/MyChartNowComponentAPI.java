/*
 * Implements IMyChartNowComponentAPI. It allows fragments only for a patient with a now-context
 * id, turns fetched NowInfo into activity lists and feature names, maps activity strings to titles
 * and icons, and builds deep-link URLs and intents. Network data goes through fetchNowInfo. That
 * method first checks a per-PatientContext cache whose entries expire after one minute; otherwise
 * it runs the current-context web service from NowWebServiceFactory and caches whatever comes back
 * before handing it to the caller. requestActivities and loadActivities build on that path and
 * report through callbacks, while refreshMyChartNow empties the cache and resets the title kept by
 * setCurrentActivity.
 */
package com.brivitra.patientengagement.mychartnow;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowClassicFragment;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowFragment;
import com.brivitra.patientengagement.mychartnow.fragments.MyChartNowFullscreenFragment;
import com.brivitra.patientengagement.mychartnow.fragments.NowSwitcherFragment;
import com.brivitra.patientengagement.mychartnow.models.EncounterReason;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextFeedTheme;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MyChartNowComponentAPI implements IMyChartNowComponentAPI
{
    /**
     * Entries are found through PatientContext's equals and hashCode, so only contexts that
     * compare equal share an entry.
     */
    private final HashMap<PatientContext, CachedNowInfo> cache = new HashMap<>();

    private boolean badgeInvalidated = false;

    /**
     * Pairs a NowInfo with the wall-clock time it was stored; the info may be null when a fetch
     * returned nothing.
     */
    private class CachedNowInfo
    {
        private final NowInfo info;
        private final Long createdAt;

        CachedNowInfo(NowInfo info)
        {
            this.info = info;
            this.createdAt = System.currentTimeMillis();
        }

        NowInfo getInfo()
        {
            return info;
        }

        // Cached data goes stale after one minute
        boolean isExpired()
        {
            // The comparison is strictly greater than: an entry stored at t=1000 is still fresh at
            // t=61000 and expires at t=61001.
            return System.currentTimeMillis() - this.createdAt > 60000L;
        }
    }

    @Override
    public ComponentAccessResult getMyChartNowAccess(PatientContext patientContext)
    {
        // A null context or a context without a patient counts as not authenticated, before the
        // now-context id is looked at.
        if (patientContext == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // A patient is present but has no usable now-context id, so access is refused for missing
        // security rather than authentication.
        if (StringUtils.isBlank(patientContext.getPatient().getNowContextId())) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment createHomeFragment(PatientContext patientContext)
    {
        // Each fragment factory here returns null instead of a fragment unless access is
        // ACCESS_ALLOWED, so callers must handle null.
        if (getMyChartNowAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return MyChartNowFragment.newInstance(patientContext);
    }

    @Override
    public Fragment createActivitiesFragment(PatientContext patientContext)
    {
        if (getMyChartNowAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return MyChartNowFullscreenFragment.newInstance(patientContext);
    }

    @Override
    public Fragment createMyChartNowFragment(PatientContext patientContext)
    {
        if (getMyChartNowAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return MyChartNowClassicFragment.newInstance(patientContext);
    }

    @Override
    public Fragment createActivityFragment(PatientContext patientContext, String activityName, boolean pushFragment)
    {
        if (getMyChartNowAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return MyChartNowFullscreenFragment.newInstance(patientContext, activityName, pushFragment);
    }

    @Override
    public IMyChartNowSwitcher createContextSwitcher(EncounterContext encounterContext, String activityName)
    {
        // Unlike the fragment factories above, no access check is made here; the activity name is
        // first mapped to a feature type.
        return NowSwitcherFragment.newInstance(encounterContext, MyChartNowFeatureType.enumFromActivity(activityName));
    }

    @Override
    public IMyChartNowItemFeedTheme getItemFeedTheme(final String activityName)
    {
        return new NowContextFeedTheme(activityName);
    }

    private static String getReasonName(final EncounterReason reason)
    {
        return reason.getName();
    }

    @Override
    public ArrayList<String> getEncounterActivities(final IPEEncounter encounter)
    {
        // Only a NowEncounter carries reasons; any other encounter type, including null, yields an
        // empty list.
        Collection<EncounterReason> reasons = Collections.emptyList();

        if (encounter instanceof NowEncounter)
            reasons = ((NowEncounter)encounter).getEncounterReasons();

        // Each reason becomes its name, in the order the encounter returns them.
        return reasons.stream()
                .map(MyChartNowComponentAPI::getReasonName)
                .collect(Collectors.toCollection(ArrayList::new));
    }


    @Override
    public CharSequence getDisplayText(final Context context, final String activity)
    {
        // An activity string that is not a known NowContextID yields null instead of a title.
        final NowContextID contextID = NowContextID.getValueFromString(activity);
        if (contextID == null)
            return null;

        return contextID.getOtherActivityListTitle(context);
    }

    /**
     * Builds descriptor strings for the features of the current encounter that the bedside context
     * grants access to. A null info, encounter, bedside context or feature list returns the list
     * while it is still empty.
     */
    private ArrayList<String> getFeatureDescriptors(final NowInfo nowInfo, final PatientContext context)
    {
        ArrayList<String> descriptors = new ArrayList<>();
        if (nowInfo == null)
            return descriptors;

        NowEncounter currentEncounter = nowInfo.getEncounter();
        if (currentEncounter == null)
            return descriptors;

        // Adds the current encounter to the shared ContextProvider before the bedside-context
        // lookup below, which is made for that same encounter.
        ContextProvider.getInstance().addEncounters(
                context.getOrganization(),
                context.getUser(),
                context.getPatient(),
                Collections.singletonList(currentEncounter)
        );

        BedsideContext bsc = ContextProvider.getInstance().getBedsideContext(
                context.getOrganization(),
                context.getUser(),
                context.getPatient(),
                currentEncounter
        );

        if (bsc == null)
            return descriptors;

        ArrayList<Feature> bindingFeatures = currentEncounter.getFeatures();
        if (bindingFeatures == null)
            return descriptors;

        for (final Feature feature : bindingFeatures) {
            if (feature == null)
                continue;

            // Skips features with no type or whose type lacks security for this bedside context; a
            // type whose descriptor is null is also left out.
            MyChartNowFeatureType featureType = feature.getActivityType();
            if (featureType == null || !featureType.hasSecurityForEncounter(bsc))
                continue;

            String activityDescriptor = MyChartNowFeatureType.getFeatureActivityDescriptor(feature.getActivityType());
            if (activityDescriptor != null) {
                descriptors.add(activityDescriptor);
            }
        }
        return descriptors;
    }

    @Override
    public void requestActivities(final PatientContext context, final OnMyChartNowActivitiesLoaded onMyChartNowActivitiesLoaded)
    {
        // Without a patient and a user, the callback gets null straight away and no fetch is made.
        if (context == null || context.getPatient() == null || context.getUser() == null) {
            onMyChartNowActivitiesLoaded.myChartNowActivitiesLoaded(null);
            return;
        }

        fetchNowInfo(context, new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object object)
            {
                // A null response reaches getFeatureDescriptors, which turns it into an empty list
                // rather than null.
                NowInfo nowInfo = (NowInfo)object;
                onMyChartNowActivitiesLoaded.myChartNowActivitiesLoaded(getFeatureDescriptors(nowInfo, context));
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex)
            {
                // On failure the error code comes from the patient's now-context id; a blank or
                // unrecognized id leaves it at 0.
                NowContextID nowContext = null;

                final String nowContextId = context.getPatient().getNowContextId();
                if (!StringUtils.isBlank(nowContextId)) {
                    nowContext = NowContextID.getValueFromString(nowContextId);
                }

                int errorCode = 0;
                if (nowContext != null) {
                    errorCode = nowContext.getGenericErrorMessage();
                }

                onMyChartNowActivitiesLoaded.myChartNowActivitiesError(errorCode);
            }
        });
    }

    @Override
    public List getActivities()
    {
        // Collects the string form of every NowContextID except None, in the enum's declaration
        // order.
        final NowContextID[] nowContextIDs = NowContextID.values();
        final ArrayList<String> contextIdStrings = new ArrayList<>();
        for (NowContextID id : nowContextIDs) {
            if (id == NowContextID.None)
                continue;

            String string = NowContextID.getStringFromValue(id);
            contextIdStrings.add(string);
        }

        return contextIdStrings;
    }

    @Override
    public void loadActivities(final Context context, PatientContext patientContext, final String activityName, final OnWebServiceCompleteListener responseCallback)
    {
        // A null context or activity name returns without calling responseCallback at all.
        if (patientContext == null || activityName == null)
            return;

        // An EncounterContext is replaced by the matching patient-level context from
        // ContextProvider, so the fetch and its cache entry use the patient context.
        if (patientContext instanceof EncounterContext) {
            patientContext = ContextProvider.getInstance().getPatientContext(
                    patientContext.getOrganization(),
                    patientContext.getUser(),
                    patientContext.getPatient()
            );
        }

        // The activity name is resolved to a feature type once, and each feature's type is then
        // compared with it by identity.
        final MyChartNowFeatureType activityType = MyChartNowFeatureType.enumFromActivity(activityName);
        final PatientContext patientContextFinal = patientContext;

        fetchNowInfo(patientContextFinal, new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object object)
            {
                final NowInfo nowInfo = (NowInfo)object;

                if (nowInfo != null && nowInfo.getEncounter() != null) {
                    ArrayList<Feature> features = nowInfo.getEncounter().getFeatures();
                    // Reports the display name of the first feature of the matching type. If no
                    // feature matches, responseCallback is called with null below.
                    for (final Feature feature : features != null ? features : Collections.<Feature>emptyList()) {
                        if (feature != null && feature.getActivityType() == activityType) {
                            // The name is built from both the Android context and the
                            // patient-level context.
                            final String name = feature.getDisplayName(context, patientContextFinal);
                            responseCallback.onWebServiceComplete(name);
                            return;
                        }
                    }
                }

                // Also used when there is no info, no encounter or no matching feature. A fetch error likewise
                // completes with null instead of reporting the error.
                responseCallback.onWebServiceComplete(null);
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex)
            {
                responseCallback.onWebServiceComplete(null);
            }
        });
    }

    @Override
    public int getIconResId(final String activityName)
    {
        // An unknown activity string gives resource id 0.
        NowContextID contextID = NowContextID.getValueFromString(activityName);
        if (contextID == null) {
            return 0;
        }

        return contextID.getIcon();
    }

    @Override
    public void refreshMyChartNow()
    {
        // Drops every cached entry so the next fetch goes to the network, and resets the title
        // returned by getTitle to empty.
        cache.clear();
        setCurrentActivity("");
    }

    @Override
    public String getTitle()
    {
        return currentActivity;
    }

    /**
     * Holds the text returned by getTitle; it starts empty and changes only through
     * setCurrentActivity or refreshMyChartNow.
     */
    private String currentActivity = "";

    public void setCurrentActivity(final String currentActivity) {
        this.currentActivity = currentActivity;
    }


    @Override
    public String getDeepLinkUrl(final Map rawLinkParams)
    {
        final Map<String, String> linkParams = rawLinkParams;
        if (linkParams == null) {
            return null;
        }

        // An explicit redirecturi is used as given; otherwise a link is built, and only the
        // telehealth mode leads to one.
        String redirectUrl = linkParams.get("redirecturi");
        if (StringUtils.isBlank(redirectUrl)) {
            // Works on a copy, so removing mode leaves the caller's map, and the mode check
            // further down, unchanged.
            HashMap<String, String> paramMap = new HashMap<String, String>(linkParams);

            String mode = paramMap.get("mode");
            paramMap.remove("mode");

            DeepLinkFeatureIdentifier identifierForLink = null;

            // Mode is compared ignoring case, so TeleHealth also maps to FDI; any other mode ends
            // in null.
            if ("telehealth".equalsIgnoreCase(mode)) {
                identifierForLink = DeepLinkFeatureIdentifier.FDI;
            }

            if (identifierForLink == null) {
                return null;
            }

            final IDeepLinkComponentAPI deepLinkManager = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkManager == null) {
                // No deep-linking API
                return null;
            }

            // The remaining parameters, without mode, are passed to the deep-link manager, and the
            // URL of the returned link is used.
            redirectUrl = deepLinkManager.createDeepLink(identifierForLink, paramMap).getUrl();
        }

        // The mode check applies to both paths. For example, {mode: TeleHealth, id: 5} builds a
        // link from {id: 5}, then TeleHealth lowercases to telehealth and passes; {redirecturi: R,
        // mode: other} returns null.
        final String mode = linkParams.get("mode");
        if (!isSupportedMode(mode)) {
            return null;
        }

        return redirectUrl;
    }

    private static Boolean isSupportedMode(final String mode)
    {
        // A missing or blank mode counts as supported, so a map with only redirecturi is accepted.
        if (StringUtils.isBlank(mode)) {
            return true;
        }

        // Lowercasing first makes every case below match regardless of the caller's
        // capitalization.
        final String modeExpr = mode.toLowerCase();
        switch (modeExpr) {
            case "wb_continuingcare":
            case "telehealth":
            case "wb_tvvideovisit":
            case "wb_questionnaires":
            case "wb_messages":
            case "wb_education":
                return true;
            default:
                return false;
        }
    }

    @Override
    public void setAutoRefreshEnabled(boolean enabled)
    {
        badgeInvalidated = enabled;
    }

    @Override
    public boolean isMyChartNowEnabled()
    {
        return badgeInvalidated;
    }

    @Override
    public synchronized void openEncounterActivity(Context context, EncounterContext encounter, String activity)
    {
        // Nothing is opened directly; an intent carrying the encounter context and activity name
        // as extras is broadcast for receivers to act on.
        String currentActivity = "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED";
        Intent intent = new Intent(currentActivity);
        intent.putExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT", encounter);
        intent.putExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY", activity);
        BroadcastManager.sendBroadcast(context, intent);
    }

    @Override
    public Intent createDeepLinkIntent(Context context, Map linkParams) {
        if (context == null) {
            return null;
        }

        // Reuses getDeepLinkUrl, so a null map, an unsupported mode or a missing deep-link manager
        // all give a null intent.
        final String url = getDeepLinkUrl(linkParams);
        if (url == null) {
            return null;
        }

        final IDeepLinkComponentAPI deepLinkManager = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkManager == null) {
            // No deep-linking API
            return null;
        }

        return deepLinkManager.buildDeepLinkIntent(url, context);
    }

    /**
     * Unlike getCachedInfo, this reports expiry without removing the entry; a null context always
     * counts as stale.
     */
    public Boolean isStale(final PatientContext context)
    {
        if (context == null)
            return true;

        CachedNowInfo cachedInfo = cache.get(context);
        return cachedInfo == null || cachedInfo.isExpired();
    }

    private NowInfo getCachedInfo(final PatientContext context)
    {
        if (context == null)
            return null;

        CachedNowInfo cachedInfo = cache.get(context);
        if (cachedInfo == null)
            return null;

        // Expired entries are removed when read, so the map does not keep them after a lookup.
        if (cachedInfo.isExpired()) {
            cache.remove(context);
            return null;
        }

        return cachedInfo.getInfo();
    }

    /**
     * Replaces any entry for this context and restarts its one-minute clock, even when nowInfo is
     * null.
     */
    private void storeNowInfo(final PatientContext context, final NowInfo nowInfo)
    {
        final CachedNowInfo existingEntry = cache.get(context);
        if (existingEntry != null) {
            cache.remove(context);
        }

        cache.put(context, new CachedNowInfo(nowInfo));
    }

    /**
     * Results reach the listener either at once from the cache or later when the web service
     * completes.
     */
    public void fetchNowInfo(
            final PatientContext context,
            final OnWebServiceCompleteListener<NowInfo> listener,
            final OnWebServiceErrorListener errorListener)
    {
        fetchNowInfoInternal(Boolean.FALSE, context, listener, errorListener);
    }

    public void fetchNowInfoInternal(
            final Boolean updateDashboardOnly,
            final PatientContext context,
            final OnWebServiceCompleteListener listener,
            final OnWebServiceErrorListener errorListener
    )
    {
        NowInfo nowInfo = null;

        // With updateDashboardOnly set, the cache read is skipped and a network call is forced;
        // the result is still cached.
        if (!updateDashboardOnly) {
            nowInfo = getCachedInfo(context);
        }

        // A cached entry whose info is null is treated like a miss, so a null response leads to a
        // new request.
        if (nowInfo != null) {
            listener.onWebServiceComplete(nowInfo);
            return;
        }

        NowWebServiceProvider serviceProvider = NowWebServiceFactory.getInstance();
        // Asks for the current context with non-original features included.
        IWebService service = serviceProvider.createCurrentContextService(context, true);

        service.setOnWebServiceCompleteListener(new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object object)
            {
                NowInfo nowInfo = (NowInfo) object;
                // Stored before the listener runs, so a listener that fetches again gets this
                // result from the cache. The error listener is passed straight through, and
                // nothing is cached on failure.
                storeNowInfo(context, nowInfo);

                listener.onWebServiceComplete(nowInfo);
            }
        }).setOnWebServiceErrorListener(errorListener).run();
    }
}
