/*
 * Holds the home page menus and quick links as observable maps keyed by string, loads them through
 * a data provider and reloads them on broadcasts. getMenus and getQuickLinkMenus call initMenus,
 * which registers three receivers and refreshes the synonym additions. On first use, or when a
 * reload is requested, initMenus then calls loadMenus. loadMenus uses a semaphore-guarded check of
 * the loading status to avoid overlapping loads. On success it passes the response to setMenus and
 * setQuickLinkMenus, which add test-only items and synonyms, filter items by application keys and
 * publish the results. On failure both maps are published empty, and onCleared unregisters the
 * receivers.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.MenuAction;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class MenusLiveModel extends LiveModel {
    /**
     * Created by initMenus or setMenus and null until then; getFeature treats null as no data.
     */
    private MutableLiveData<Map<String, MenuGroup[]>> _menus;
    private MutableLiveData<Map<String, MenuItem[]>> _quickLinkMenus;
    private Map<String, String> _menuTitles;
    /**
     * Set by the patient-access receiver when a load is already running. The next successful load
     * clears it and starts one more load.
     */
    private boolean reloadQueued = false;
    /**
     * Lets one thread at a time check and set the loading status, so two callers cannot both see a
     * non-loading state and start parallel requests.
     */
    private Semaphore _menuLoadingSemaphore = new Semaphore(1);
    private BroadcastReceiver reloadMenusBroadcastReceiver;
    private BroadcastReceiver patientAccessesUpdatedBroadcastReceiver;
    private BroadcastReceiver healthFeedInvalidatedBroadcastReceiver;
    private IPEPerson _selectedPerson;
    /**
     * Maps a menu item id to one extra synonym. It is rebuilt from a context by initMenus and
     * reloadMenus and read by addSynonyms.
     */
    private Map<String, String> _synonymsToAppend;

    /**
     * Acts only when the application component reports a test environment. Each non-null group
     * array is replaced by a copy one slot longer with the internal menu group last, so 3 groups
     * become 4. Null arrays are left in place.
     */
    public static void addExtraItemsForInternalBuilds(Map<String, MenuGroup[]> menus){
        IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if(appComponentAPI != null && appComponentAPI.isTestEnvironment()) {
            for (String key : menus.keySet()) {
                MenuGroup[] menuGroups = menus.get(key);
                if(menuGroups == null) { continue; }
                MenuGroup[] newMenuGroups = new MenuGroup[menuGroups.length + 1];
                for (int i = 0; i < menuGroups.length; i++) {
                    newMenuGroups[i] = menuGroups[i];
                }
                newMenuGroups[newMenuGroups.length - 1] = MenuGroup.getMenuForInternalBuilds();
                menus.put(key, newMenuGroups);
            }
        }
    }

    /**
     * For each item whose id is a key in the synonym map, copies its synonyms into a list, appends
     * the mapped value and writes the result back; ["a","b"] with extra "c" becomes ["a","b","c"].
     * Returns at once when the map is null or empty.
     */
    private void addSynonyms(Map<String, MenuGroup[]> menus) {
        if (_synonymsToAppend == null || _synonymsToAppend.size() < 1) {
            return;
        }

        for(MenuGroup[] menuGroups : menus.values()) {
            for (MenuGroup menuGroup : menuGroups) {
                for (MenuItem item : menuGroup.getMenuItems()) {
                    if (_synonymsToAppend.containsKey(item.getId())) {
                        List<String> synonyms = new ArrayList<>(Arrays.asList(item.getSynonyms()));
                        synonyms.add(_synonymsToAppend.get(item.getId()));
                        String[] synonymsArray = new String[synonyms.size()];
                        synonyms.toArray(synonymsArray);
                        item.setSynonyms(synonymsArray);
                    }
                }
            }
        }
    }

    public MenusLiveModel(Application app) {
        super(app);
    }

    /**
     * Empty hooks that loadMenus calls after a load not flagged as a reload succeeds or fails.
     */
    public void onMenuLoadSucceeded() {
    }

    public void onMenuLoadFailed() {
    }

    public void setMenus(Map<String, MenuGroup[]> menus) {
        if (_menus == null) {
            _menus = new MutableLiveData<>();
        }

        // Test items and synonyms are added before filtering, so the added internal group is
        // filtered by the same application keys. The map goes to HomePageComponentAPI before it is
        // published, and LiveData.setValue requires the main thread.
        addExtraItemsForInternalBuilds(menus);
        addSynonyms(menus);
        for (String key : menus.keySet()) {
            MenuGroup[] menuGroups = menus.get(key);
            for (MenuGroup menuGroup : menuGroups) {
                menuGroup.filterMenuItems(getApplicationKeys());
            }
        }

        HomePageComponentAPI.setStaticMenus(menus);
        _menus.setValue(menus);
    }

    /**
     * Titles from the last successful load; null before one succeeds, and not cleared on failure.
     */
    public Map<String, String> getMenuTitles(){
        return _menuTitles;
    }

    public void setQuickLinkMenus(Map<String, MenuItem[]> quickLinkMenus) {
        if (_quickLinkMenus == null) {
            _quickLinkMenus = new MutableLiveData<>();
        }

        // Builds a new map that keeps only keys whose arrays are non-null, each filtered by
        // application keys. Null entries are dropped, not published.
        Map<String, MenuItem[]> newMenuMap = new HashMap<>();
        for(String key : quickLinkMenus.keySet()) {
            if(quickLinkMenus.get(key) != null) {
                newMenuMap.put(key, MenuGroup.filterMenuItems(getApplicationKeys(), quickLinkMenus.get(key)));
            }
        }
        _quickLinkMenus.setValue(newMenuMap);
    }

    public void setSelectedPerson(IPEPerson person){
        _selectedPerson = person;
    }

    /**
     * Returns the menu groups keyed by person identifier, loading them on first use.
     *
     * @return a LiveData instance that can be observed to be notified of changes to the menu mapping
     */
    public LiveData<Map<String, MenuGroup[]>> getMenus(Context context, UserContext usercontext) {
        // Each call may register receivers and refresh synonyms, but a network load starts only
        // while _menus is null.
        initMenus(context, usercontext, new MenusDataProvider(), false);
        return _menus;
    }

    /**
     * Returns the quick link menus keyed by quick link key, loading them on first use.
     *
     * @return a LiveData instance that can be observed to be notified of changes to the quick link mapping
     */
    public LiveData<Map<String, MenuItem[]>> getQuickLinkMenus(Context context, UserContext usercontext) {
        initMenus(context, usercontext, new MenusDataProvider(), false);
        return _quickLinkMenus;
    }

    public LiveData<Map<String, MenuItem[]>> getQuickLinkMenus(Context context, UserContext usercontext, boolean reload) {
        // With reload true and data already present, initMenus starts a fresh load. The same
        // LiveData instance is returned and is updated when that load ends.
        initMenus(context, usercontext, new MenusDataProvider(), reload);
        return _quickLinkMenus;
    }

    /**
     * Returns null for a null key or an unknown key, or when quick links have not loaded.
     */
    public MenuItem[] getQuickLinks(String quickLinksKey) {
        if (_quickLinkMenus != null && _quickLinkMenus.getValue() != null && quickLinksKey != null && _quickLinkMenus.getValue().containsKey(quickLinksKey)){
            return _quickLinkMenus.getValue().get(quickLinksKey);
        }
        return null;
    }

    private void loadMenus(UserContext usercontext, IMenuViewModelDataProvider dataProvider) {
        loadMenus(usercontext, dataProvider, false);
    }

    private void loadMenus(final UserContext usercontext, final IMenuViewModelDataProvider dataProvider, final boolean reload) {
        // The status check and update happen as one step under the permit, and the permit is
        // released on both paths before the asynchronous call.
        _menuLoadingSemaphore.acquireUninterruptibly();
        if (getLoadingStatus() == LoadingStatus.LOADING) {
            _menuLoadingSemaphore.release();
            return;
        }
        setLoadingStatus(LoadingStatus.LOADING);
        _menuLoadingSemaphore.release();
        // loadData returns before the result arrives, and the status stays LOADING until one of
        // the listeners sets SUCCESS or FAILURE.
        dataProvider.loadData(usercontext, new OnWebServiceCompleteListener<GetMenusResponse>()
        {
            @Override
            public void onWebServiceComplete(GetMenusResponse result)
            {
                onMenusLoaded(result);
            }
            public void onMenusLoaded(GetMenusResponse response) {
                // The status becomes SUCCESS before any queued reload, so the recursive loadMenus
                // call below passes the LOADING check.
                setLoadingStatus(LoadingStatus.SUCCESS);
                IPEPerson selected = _selectedPerson;
                // When a reload is queued and the selected person has a REL_ID account, this
                // response is dropped unpublished and a new load starts. Neither hook runs for
                // this response.
                if (selected != null && selected.getAccountIdType() == IAuthenticationComponentAPI.IDType.REL_ID && reloadQueued) {
                    reloadQueued = false;
                    loadMenus(usercontext, dataProvider, reload);
                } else {
                    _menuTitles = response.getKeyedMenuTitles();
                    Map<String, MenuGroup[]> menus = response.getKeyedMenus();
                    setMenus(menus);

                    Map<String, MenuItem[]> quickLinks = response.getKeyedQuickLinkMenus();
                    setQuickLinkMenus(quickLinks);

                    // A reload queued during this load starts one more load after publishing, and
                    // that load keeps this load's reload flag.
                    if (reloadQueued) {
                        reloadQueued = false;
                        loadMenus(usercontext, dataProvider, reload);
                    }
                    // Loads started by reloadMenus pass reload true and so skip the hooks. Loads
                    // from initMenus, including explicit reloads, pass false and run them.
                    if (!reload) {
                        onMenuLoadSucceeded();
                    }
                }
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException wsException) {
                if(wsException != null && wsException.getUnderlyingException() != null) {
                    wsException.getUnderlyingException().printStackTrace();
                }
                // Publishing empty maps gives observers a final value, and getFeature and
                // getQuickLinks then return null.
                setLoadingStatus(LoadingStatus.FAILURE);
                setMenus(new HashMap<String, MenuGroup[]>());
                setQuickLinkMenus(new HashMap<String, MenuItem[]>());
                if (!reload) {
                    onMenuLoadFailed();
                }
            }
        });
    }

    /**
     * Refreshes the synonyms from the broadcast's context, then loads with reload true, which
     * suppresses both hooks.
     */
    private void reloadMenus(Context context, UserContext usercontext) {
        if (context != null) {
            _synonymsToAppend = getSynonymsToAppend(context);
        }
        loadMenus(usercontext, new MenusDataProvider(), true);
    }

    /**
     * The receiver is created once and cached, and it keeps the usercontext from that first call.
     * Later arguments are ignored while the field is set.
     */
    private synchronized BroadcastReceiver getReloadMenusBroadcastReceiver(final UserContext usercontext) {
        if (reloadMenusBroadcastReceiver == null) {
            reloadMenusBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    reloadMenus(context, usercontext);
                }
            };
        }
        return reloadMenusBroadcastReceiver;
    }

    private synchronized BroadcastReceiver getPatientAccessesUpdatedBroadcastReceiver(final UserContext usercontext) {
        if (patientAccessesUpdatedBroadcastReceiver == null) {
            patientAccessesUpdatedBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A change that arrives mid-load is queued instead of dropped, and the running
                    // load's success handler picks it up.
                    if (getLoadingStatus() != LoadingStatus.LOADING) {
                        reloadMenus(context, usercontext);
                    } else {
                        reloadQueued = true;
                    }
                }
            };
        }
        return patientAccessesUpdatedBroadcastReceiver;
    }

    private synchronized BroadcastReceiver getHealthFeedInvalidatedBroadcastReceiver(final UserContext usercontext) {
        if (healthFeedInvalidatedBroadcastReceiver == null) {
            healthFeedInvalidatedBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reloads only after a failed menu load; in the loading or success states the
                    // invalidation is ignored.
                    if (getLoadingStatus() == LoadingStatus.FAILURE) {
                        reloadMenus(context, usercontext);
                    }
                }
            };
        }
        return healthFeedInvalidatedBroadcastReceiver;
    }


    /**
     * Adds the language picker title as a synonym for one fixed item id, only once onboarding is
     * complete. Otherwise the map is empty and addSynonyms does nothing.
     */
    private static Map<String, String> getSynonymsToAppend(Context context) {
        Map<String, String> synonyms = new HashMap<>();

        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null && myChartRefComponentAPI.isOnboardingCompleted(context)) {
            synonyms.put("32804", context.getString(R.string.wp_language_picker_title));
        }

        return synonyms;
    }

    private void initMenus(Context context, UserContext usercontext, IMenuViewModelDataProvider dataProvider, boolean reload) {
        // Each receiver is registered only while its field is null, and its getter sets that
        // field, so repeated calls do not register it twice. onCleared nulls the fields after
        // unregistering.
        if (reloadMenusBroadcastReceiver == null) {
            BroadcastManager.registerReceiver(getApplication(), getReloadMenusBroadcastReceiver(usercontext), "com.brivitra.patientengagement.homepage.broadcast.MenusLiveModel#ACTION_RELOAD_HOME_PAGE_MENU");
        }
        if (patientAccessesUpdatedBroadcastReceiver == null) {
            BroadcastManager.registerReceiver(getApplication(), getPatientAccessesUpdatedBroadcastReceiver(usercontext), "patientAccessesUpdated");
        }
        if (healthFeedInvalidatedBroadcastReceiver == null) {
            BroadcastManager.registerReceiver(getApplication(), getHealthFeedInvalidatedBroadcastReceiver(usercontext), "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED");
        }

        if (context != null) {
            _synonymsToAppend = getSynonymsToAppend(context);
        }

        // Both LiveData objects are created together, so a null _menus also means quick links are
        // unset.
        if (_menus == null) {
            _menus = new MutableLiveData<>();
            _quickLinkMenus = new MutableLiveData<>();
            loadMenus(usercontext, dataProvider);
        } else {
            // An explicit reload calls loadMenus without the reload flag, so the success and
            // failure hooks still run.
            if (reload) {
                loadMenus(usercontext, dataProvider);
            }
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        resetReloadMenusBroadcastReceiver();
        resetPatientAccessesUpdatedBroadcastReceiver();
        resetHealthFeedInvalidatedBroadcastReceiver();
    }

    private synchronized void resetReloadMenusBroadcastReceiver() {
        BroadcastManager.unregisterReceiver(getApplication(), reloadMenusBroadcastReceiver);
        reloadMenusBroadcastReceiver = null;
    }

    private synchronized void resetPatientAccessesUpdatedBroadcastReceiver() {
        BroadcastManager.unregisterReceiver(getApplication(), patientAccessesUpdatedBroadcastReceiver);
        patientAccessesUpdatedBroadcastReceiver = null;
    }

    private synchronized void resetHealthFeedInvalidatedBroadcastReceiver() {
        BroadcastManager.unregisterReceiver(getApplication(), healthFeedInvalidatedBroadcastReceiver);
        healthFeedInvalidatedBroadcastReceiver = null;
    }


    /**
     * Organizations from the component API, used to filter menu items; an empty list when that API
     * is absent.
     */
    public List<String> getApplicationKeys() {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if(myChartRefComponentAPI != null) {
            return myChartRefComponentAPI.getOrganizations();
        }
        return new ArrayList<>();
    }

    /**
     * Looks up the person's groups by identifier and returns the first item, in group order then
     * item order, whose id equals key; the MenuItem is returned as the MenuAction. Returns null
     * for any null input, when menus have not loaded or when nothing matches.
     */
    public MenuAction getFeature(String key, IPEPerson person) {
        if(_menus == null || _menus.getValue() == null || key == null || person == null || !_menus.getValue().containsKey(person.getIdentifier())) {
            return null;
        }
        MenuGroup[] groups = _menus.getValue().get(person.getIdentifier());
        for (MenuGroup menuGroup : groups) {
            for (MenuItem item : menuGroup.getMenuItems()) {
                if (item.getId().equals(key)) {
                    return item;
                }
            }
        }
        return null;
    }

    public interface IMenuViewModelDataProvider {
        void loadData(UserContext context, OnWebServiceCompleteListener<GetMenusResponse> listener, OnWebServiceErrorListener errorListener);
    }

    /**
     * An inner class, so loadData can call the enclosing model's getApplicationKeys.
     */
    private class MenusDataProvider implements IMenuViewModelDataProvider {
        @Override
        public void loadData(UserContext context, OnWebServiceCompleteListener listener, OnWebServiceErrorListener errorListener) {
            // Six shortcut buttons when the organization has the expanded shortcuts feature,
            // otherwise four; the count is sent as TotalShortcutButtons.
            int totalShortcutButtons = (context.getOrganization() != null && context.getOrganization().isFeatureAvailable(SupportedFeature.EXPANDED_HOMEPAGE_SHORTCUTS)) ? 6 : 4;
            // Without an organization or the home page feature, no request is made. The error
            // listener then gets null, and onWebServiceError skips the stack trace and publishes
            // empty maps.
            if (context.getOrganization() != null && context.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                // Builds the request, attaches both listeners and runs it. The last argument is
                // the location-enabled state for the app context.
                GeneratedMenuWebServiceAPI.getApi().getMenus(context, totalShortcutButtons, getApplicationKeys(), myChartRefComponentAPI.isLocationEnabled(appComponentAPI.getAppContext())).setOnCompleteListener(listener).setOnErrorListener(errorListener).run();
            } else {
                errorListener.onWebServiceError(null);
            }
        }
    }
}
