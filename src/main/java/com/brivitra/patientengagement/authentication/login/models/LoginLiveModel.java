package com.brivitra.patientengagement.authentication.login.models;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.utilities.IOrganizationUpdateListener;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginLoader;
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the organization list for the login screens and the one-shot auto-start requests that the
 * login flow consumes. It relays per-organization updates to listeners that are held weakly, so a
 * listener that is collected simply stops being notified.
 */
public class LoginLiveModel extends LiveModel implements OnWebServiceCompleteListener<LoadPhonebookEntriesResponse>, IOrganizationUpdateListener {
    /**
     * Shared preferences key under which the stored server IDs are kept as a caret-separated
     * string, for example "CUSTOMSERVERORGID^A^B".
     */
    public static final String PREF_WEBSERVERS = "Preference_Webservers";
    private MutableLiveData<List<OrganizationLogin>> _orgs;
    /**
     * Keyed by org ID. Entries are never removed, and cleared weak references stay in the lists
     * and are skipped when notifying.
     */
    private HashMap<String, List<WeakReference<IOrganizationUpdateListener>>> _orgListeners = new HashMap<>();
    private boolean _invalidData = false;
    private String _autoStartLoginOrgId;
    /**
     * Static, so an attempt recorded by one instance also blocks auto-start login in every other
     * instance until setAutoStartLoginOrgId resets it.
     */
    private static boolean _haveAttemptedAutoStartLogin;
    private String _orgIdToWarnUponSwitching;
    private boolean _suppressAutoStartLogin = false;
    private boolean _shouldAutoStartOrgSelection;
    private boolean _warnUponSwitching = false;

    private boolean _autoStartSignUp;
    private boolean _preloginExtensibilityAutoStartBiometrics;
    private boolean _preloginExtensibilityAutoStartUsernamePassword;
    private boolean _preloginExtensibilityAutoStartPasscode;
    private String _preloginExtensibilityAutoStartOrgId;
    private boolean _preloginExtensibilityAutoStartLoginMethod;
    private String _preloginExtensibilityAutoStartLoginMethodUri;

    private WeakReference<IOrganizationUpdateListener> _mainOrgUpdateListener;

    public void ensureOrgIsFavorited(Context context, OrganizationLogin orgLogin) {
        String orgId = orgLogin.getOrgId();
        ensureOrgIsFavorited(context, orgId);
    }

    //Returns the livedata object of the organizations, loading them with the
    //DefaultOrganizationLoginProvider implementation if needed
    public LiveData<List<OrganizationLogin>> getOrganizations(Context context) {
        return getOrganizations(context, new DefaultOrganizationLoginProvider());
    }

    private void ensureOrgIsFavorited(Context context, String orgId) {
        OrganizationLoginHelper.Companion.addWebServerToPreferred(context, orgId);
    }

    /*
    * Gets the organizations from the remote source. If the data has become invalid
    * then the whole list is fetched from the source.
    *
    * @param context - In order to get the default provider we need to pass in a context.
    * @param loginModelDataProvider - Used to set the data provider in this function
    */
    public LiveData<List<OrganizationLogin>> getOrganizations(Context context, IOrganizationLoginModelDataProvider loginModelDataProvider) {
        // A new LiveData is created on reload, so observers of the previous object are not told
        // about the reloaded list. Callers must observe the returned object again.
        if (_orgs == null || _invalidData) {
            _orgs = new MutableLiveData<>();
            loadOrganizations(context, loginModelDataProvider);
            // Cleared only after the load has been started, so a reload request made during this
            // call is not lost.
            _invalidData = false;
        }
        return _orgs;
    }

    /*
    * Fill the organizations from the phonebook entries of the response.
    *
    * @param webService - model containing the required information including a list of phonebook entries.
    */
    @Override
    public void onWebServiceComplete(LoadPhonebookEntriesResponse webService) {
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_PHONEBOOK_DATA_LOADED");
        if (webService != null) {
            // When the cache source changes, the old list is dropped first so the cached-data
            // shortcut below cannot keep stale organizations.
            if (webService.getCacheSourceChanged()) {
                _orgs.setValue(null);
            }

            // Any non-null response counts as success, including one with no entries, which leaves
            // an empty list.
            setLoadingStatus(LoadingStatus.SUCCESS);

            // If we already have an org and the current data was loaded from the cache then we don't
            // need to do anything else.
            if (_orgs.getValue() != null && _orgs.getValue().size() != 0 && webService.getRetrievedFromCache()) {
                BroadcastManager.sendBroadcast(getApplication(), intent);
                return;
            }

            // The locale is read once, so every organization in this batch loads with the same
            // locale code.
            String locale = LocaleUtil.getCurrentLocale().getLocaleIdentifier();
            List<OrganizationLogin> organizations = new ArrayList<>();
            for (IPEPhonebookEntry entry : webService.getPhonebookEntries()) {
                // This model is passed as the update listener, so organization changes come back
                // through onOrgUpdated.
                organizations.add(OrganizationLoginLoader.Companion.getOrganizationLoginInstance(getApplication(), entry, locale, this));
            }
            _orgs.setValue(organizations);

            BroadcastManager.sendBroadcast(getApplication(), intent);
        } else {
            // A null response comes from a failed load or from the missing hosting application in
            // the default provider. No broadcast is sent in that case.
            setLoadingStatus(LoadingStatus.FAILURE);
            _orgs.setValue(null);
        }
    }

    public LoginLiveModel(@NonNull Application application) {
        super(application);
    }

    private void loadOrganizations(Context context, IOrganizationLoginModelDataProvider loginModelDataProvider) {
        // This guard drops a second request while one is in flight. The caller's new LiveData
        // still receives the result, because the callback writes to the current _orgs field.
        if (getLoadingStatus() == LoadingStatus.LOADING) return;
        setLoadingStatus(LoadingStatus.LOADING);
        // The list is cleared before the fetch, so observers see null while loading.
        _orgs.setValue(null);
        loginModelDataProvider.loadPhonebookEntries(context, this);
    }

    /**
     * Adds listeners for changes in any organization registered on the login live model
     *
     * @param  organizationLogin the org to track
     * @param  organizationUpdateListener listen for any changes to organization registered on the login live model
     */
    public void addListener(OrganizationLogin organizationLogin, IOrganizationUpdateListener organizationUpdateListener) {
        String orgId = organizationLogin.getOrgId();

        // Duplicate registrations are not filtered out, so one listener added twice is notified
        // twice.
        if (!_orgListeners.containsKey(orgId)) {
            _orgListeners.put(orgId, new ArrayList<>());
        }

        _orgListeners.get(orgId).add(new WeakReference<>(organizationUpdateListener));
    }

    public void ensureOrganizationsAreLoaded(Context context) {
        // This does nothing until a list has been delivered. It does not start a load itself.
        if (_orgs == null || _orgs.getValue() == null) {
            return;
        }

        String locale = LocaleUtil.getCurrentLocale().getLocaleIdentifier();
        for (OrganizationLogin organizationLogin : _orgs.getValue()) {
            organizationLogin.loadRemoteResources(context, locale, this);
        }
    }

    /**
     * Gets the organization id that should be automatically logged into.
     * @return the organization id that should be automatically logged into, or {@code null} if no auto login should occur
     */
    public String getAutoStartLoginOrgId() { return _autoStartLoginOrgId; }

    /**
     * Gets the login method URI that should be automatically started, clearing the pending request.
     * @return the login method URI, or {@code null} if none is pending
     */
    public String getAutoStartPreloginLoginMethod() {
        // The pending request is consumed here, so a second call returns null until
        // setAutoStartLoginMethodUri is called again.
        if (_preloginExtensibilityAutoStartLoginMethod) {
            _preloginExtensibilityAutoStartLoginMethod = false;
            return _preloginExtensibilityAutoStartLoginMethodUri;
        }

        return null;
    }

    /**
     * Gets a list of all of the organizations that the user has favorited, in favorite order.
     *
     * @return the favorited organizations
     */
    public List<OrganizationLogin> getFavoritedOrgs(Context context) {
        List<OrganizationLogin> favoritedOrgs = new ArrayList<>();

        // This needs a successful load. During loading, after a failure, or with a null context,
        // the result is an empty list.
        if (context != null && getLoadingStatus() == LoadingStatus.SUCCESS && _orgs.getValue() != null) {
            for (OrganizationLogin organizationLogin : _orgs.getValue()) {
                // if the order is return -1, it is not favorited
                if (OrganizationLoginHelper.Companion.getFavoriteOrder(context, organizationLogin) != -1) {
                    favoritedOrgs.add(organizationLogin);
                }
            }
        }

        // if context is null, we will return a blank list for favorited orgs
        if (context != null) {
            // Sorted ascending by favorite order, so the lowest order comes first. The order is
            // looked up again for each comparison.
            favoritedOrgs.sort(Comparator.comparingInt((OrganizationLogin organizationLogin) ->
                    OrganizationLoginHelper.Companion.getFavoriteOrder(context, organizationLogin)));
        }

        return favoritedOrgs;
    }

    /**
     * Gets the organization ID that we would like to warn that we are switching away from
     *
     * @return the org ID to warn against
     */
    public String getOrgIdToWarnUponSwitching() {
        return _orgIdToWarnUponSwitching;
    }

    public OrganizationLogin getOrganization(String orgIdToFind) {
        if (_orgs != null && _orgs.getValue() != null) {
            for (OrganizationLogin org : _orgs.getValue()) {
                if (StringUtils.equalsNullSafe(org.getOrgId(), orgIdToFind)) {
                    return org;
                }
            }
        }

        return null;
    }


    public String getPreloginExtensibilityAutoStartOrgId() {
        return _preloginExtensibilityAutoStartOrgId;
    }

    /**
     * Boxed so that it pairs with the Boolean setter. A null stored through the setter fails to
     * unbox into the primitive field.
     */
    public Boolean getSuppressAutoStartLogin() { return _suppressAutoStartLogin; }

    public boolean getWarnUponSwitching() {
        return _warnUponSwitching;
    }

    /**
     * Marks any orgs as being invalid as we have updated state
     */
    public void invalidateLoginModelOrgs() {
        _invalidData = true;
    }

    /**
     * Listen to overall changes to recognized Organizations
     * @param organizationUpdateListener the listener to notify of organization changes
     */
    public void listenForOrgUpdates(IOrganizationUpdateListener organizationUpdateListener) {
        _mainOrgUpdateListener = new WeakReference<>(organizationUpdateListener);
    }

    /**
     * Sets a flag indicating auto start login attempted.
     */
    public void markAutoStartLogin() {
        _haveAttemptedAutoStartLogin = true;
    }

    public void notifyOrgChanged() {
        if (_orgs != null) {
            // Re-set the current value so observers are notified
            _orgs.setValue(_orgs.getValue());
        }
    }

    /**
     * Called from the orgs in the model itself when a change to them happens
     * @param updatedOrg the organization that changed
     */
    @Override
    public void onOrgUpdated(OrganizationLogin updatedOrg) {
        // Per-organization listeners are notified first, then the single main listener.
        if (_orgListeners.containsKey(updatedOrg.getOrgId())) {
            List<WeakReference<IOrganizationUpdateListener>> listeners = _orgListeners.get(updatedOrg.getOrgId());
            for (WeakReference<IOrganizationUpdateListener> listener : listeners) {
                IOrganizationUpdateListener listener1 = listener.get();
                if (listener1 != null) {
                    listener1.onOrgUpdated(updatedOrg);
                }
            }
        }

        if (_mainOrgUpdateListener != null) {
            IOrganizationUpdateListener mainListener = _mainOrgUpdateListener.get();
            if (mainListener != null) {
                mainListener.onOrgUpdated(updatedOrg);
            }
        }
    }

    /**
     * Called when the phonebook entries change. This will invalidate the current models
     * @param context the context used to access the shared preferences
     */
    public void onPhonebookChanged(Context context) {
        // The data is marked invalid before the context check, so the next getOrganizations call
        // reloads even when the context is null.
        _invalidData = true;

        if (context == null) {
            return;
        }


        SharedPreferences sharedPreferences = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Reset the stored web servers, using the application's value when it is available
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // With no application API, or with fingerprint disabled, the stored server list becomes an
        // empty string.
        String webServersPreference = "";
        if (applicationComponentAPI != null && applicationComponentAPI.isFingerprintEnabled()) {
            webServersPreference = applicationComponentAPI.getLocalizedName(context);
        }
        editor.putString(PREF_WEBSERVERS, webServersPreference);
        editor.apply();

        IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (api != null) {
            // Notifications are reset after the phonebook changes. The same is done when the
            // custom server is added or removed.
            api.resetNotifications();
        }
    }

    /**
     * Sets the organization id that should be automatically logged into, and ensures it is favorited.
     * @param organizationId The organization id to automatically login to.
     * @param autoSignup whether to automatically start signup for the organization
     */
    public void setAutoStartLogin(Context context, String organizationId, boolean autoSignup) {
        // This also clears the static attempted flag, so the new org can auto-start even after an
        // earlier attempt.
        setAutoStartLoginOrgId(organizationId);
        _autoStartSignUp = autoSignup;
        // The org is favorited immediately, even if its organization entry has not been loaded
        // yet.
        ensureOrgIsFavorited(context, organizationId);
    }

    /**
     * Sets the login method that we should auto log into on start up.
     * @param orgId - the organization id to start the login method for.
     * @param uri - the URI of the login method
     */
    public void setAutoStartLoginMethodUri(String orgId, String uri) {
        _preloginExtensibilityAutoStartOrgId = orgId;
        // The flag and the URI are set together. getAutoStartPreloginLoginMethod consumes the flag
        // and returns the URI once.
        _preloginExtensibilityAutoStartLoginMethod = true;
        _preloginExtensibilityAutoStartLoginMethodUri = uri;
    }

    /**
     * Sets the organization id that should be automatically logged into.
     * <p>Pass in {@code null} or a blank string to reset the auto start login to not occur.</p>
     * @param organizationId The organization id to automatically login to.
     */
    public void setAutoStartLoginOrgId(String organizationId) {

        // A null or blank ID disables auto-start, because shouldAutoStartLogin rejects blank IDs.
        _autoStartLoginOrgId = organizationId;
        _haveAttemptedAutoStartLogin = false;
    }

    /**
     * Sets whether or not to start the organization selection with the login process.
     * @param shouldAutoStartOrgSelection The value saying whether or not to show the organization selection UI automatically when login starts.
     */
    public void setAutoStartOrgSelection(boolean shouldAutoStartOrgSelection) {
        _shouldAutoStartOrgSelection = shouldAutoStartOrgSelection;
    }

    /**
     * Sets the organization ID that we would like to warn that we are switching away from
     *
     * @param orgIdToWarnUponSwitching the org ID to warn against
     */
    public void setOrgIdToWarnUponSwitching(String orgIdToWarnUponSwitching) {
        _orgIdToWarnUponSwitching = orgIdToWarnUponSwitching;
    }

    /**
     * Marks an organizationID as set to biometrics sign in.
     * @param organizationId the organizationId that we want to start that signin for.
     */
    public void setShouldAutoStartPreloginBiometrics(String organizationId) {
        // All three prelogin setters share one org ID field, so the most recent call decides which
        // org is used for every pending prelogin flag.
        _preloginExtensibilityAutoStartOrgId = organizationId;
        _preloginExtensibilityAutoStartBiometrics = true;
    }

    /**
     * Marks an organizationID as set to passcode sign in.
     * @param organizationId the organizationId that we want to start that signin for.
     */
    public void setShouldAutoStartPreloginPasscode(String organizationId) {
        _preloginExtensibilityAutoStartOrgId = organizationId;
        _preloginExtensibilityAutoStartPasscode = true;
    }

    /**
     * Marks an organizationID as set to username sign in.
     * @param organizationId the organizationId that we want to start that signin for.
     */
    public void setShouldAutoStartPreloginUsernamePassword(String organizationId) {
        _preloginExtensibilityAutoStartOrgId = organizationId;
        _preloginExtensibilityAutoStartUsernamePassword = true;
    }

    /**
     * Sets a value indicating whether or not to suppress automatically logging in
     * @param suppressAutoStartLogin a value indicating whether or not to suppress automatically starting login
     */
    public void setSuppressAutoStartLogin(Boolean suppressAutoStartLogin) {
        // This unboxes, so passing null throws.
        _suppressAutoStartLogin = suppressAutoStartLogin;

    }

    /**
     * Indicates whether or not to warn the user about switching organizations.
     *
     * @param warnUponSwitching {@code true} to warn the user about switching organizations, {@code false} otherwise
     */
    public void setWarnUponSwitching(boolean warnUponSwitching) {
        _warnUponSwitching = warnUponSwitching;
    }

    /**
     * Gets an indication of whether or not to automatically start login.
     * @param selectedOrganizationLogin The organization login that we are deciding to auto start login with.
     * @return a value indicating whether or not to automatically start login,
     * and nulls any pending auto start login requests
     */
    public boolean shouldAutoStartLogin(OrganizationLogin selectedOrganizationLogin) {

        // The request is one-shot. Once it is attempted, or marked through markAutoStartLogin,
        // this returns false until a new org ID is set.
        if (_haveAttemptedAutoStartLogin) return false;

        // The comparison ignores case. The selected org is dereferenced, so it must not be null or
        // have a null ID.
        if (StringUtils.isBlank(_autoStartLoginOrgId) || !selectedOrganizationLogin.getOrgId().equalsIgnoreCase(_autoStartLoginOrgId)) return false;
        //In case we only want to auto start login one time, just null out the values
        _autoStartLoginOrgId = null;
        _haveAttemptedAutoStartLogin = true;
        return true;
    }

    public boolean shouldAutoStartOrgSelection() {
        return _shouldAutoStartOrgSelection;
    }

    /**
     * Gets an indication of whether or not to automatically start biometrics login.
     * @return a value indicating whether or not to automatically start biometrics prelogin for org.
     */
    public boolean shouldAutoStartPreloginBiometrics() {

        // Each prelogin flag is read once: the first true result clears it.
        if (_preloginExtensibilityAutoStartBiometrics) {
            _preloginExtensibilityAutoStartBiometrics = false;
            return true;
        }

        return false;
    }

    /**
     * Gets an indication of whether or not to automatically start passcode login.
     * @return a value indicating whether or not to automatically start passcode login
     */
    public boolean shouldAutoStartPreloginPasscode() {
        if (_preloginExtensibilityAutoStartPasscode) {
            _preloginExtensibilityAutoStartPasscode = false;
            return true;
        }

        return false;
    }

    /**
     * Gets an indication of whether or not to automatically start username+password login.
     * @return a value indicating whether or not to automatically start username+password login
     */
    public boolean shouldAutoStartPreloginUsernamePassword() {
        if (_preloginExtensibilityAutoStartUsernamePassword) {
            _preloginExtensibilityAutoStartUsernamePassword = false;
            return true;
        }

        return false;
    }

    /**
     * Gets an indication of whether or not to automatically start signup.
     * @param selectedOrganizationLogin The organization login that we are deciding to auto start login with.
     * @return a value indicating whether or not to automatically start signup,
     * and nulls any pending auto start login requests
     */
    public boolean shouldAutoStartSignUp(OrganizationLogin selectedOrganizationLogin) {

        // Sign-up needs both the sign-up flag and a matching auto-start org ID. This comparison is
        // case-sensitive, unlike the one in shouldAutoStartLogin.
        if (!_autoStartSignUp) return false;

        if (StringUtils.isBlank(_autoStartLoginOrgId) || !selectedOrganizationLogin.getOrgId().equals(_autoStartLoginOrgId)) return false;
        //In case we only want to auto start login one time, just null out the values
        _autoStartLoginOrgId = null;
        _autoStartSignUp = false;
        return true;
    }

    /**
     * Tries to add a custom server to the user's list of orgs that they can select.
     * @param context the context used to load the custom server and access the shared preferences
     * @param lifecycleOwner a LifeCycleOwner that will be used to subscribe to livedata updates
     * @return {@code true} indicating success, {@code false} otherwise.
     */
    public boolean tryAddCustomServer(@Nullable Context context, @Nullable LoginFragment lifecycleOwner) {

        // Return early if the context or lifecycleOwner are null, or we're already loading
        if (context == null || lifecycleOwner == null) return false;
        // No edit is made during a load, because the pending response would overwrite the list.
        if (getLoadingStatus() == LoadingStatus.LOADING) return false;

        List<OrganizationLogin> currentOrgs;

        // We want to ensure that we get the orgs (if available) in an already triggered async fetch and register a lifecycle-aware observer
        // to the livedata so we can update our list with the new orgs list once the fetch is complete (if needed)
        if (_orgs == null || _orgs.getValue() == null) {
            // Initialize an empty list of organizations
            currentOrgs = new ArrayList<>();
            // Initialize the livedata object and observe to update our org list once we get to active state
            _orgs = new MutableLiveData<>();
            // The fragment observes only this new LiveData. A later getOrganizations reload
            // replaces it with another instance.
            _orgs.observe(lifecycleOwner, lifecycleOwner);
        } else {
            // The delivered list is changed in place, so anyone holding the previous value sees
            // the addition before the setValue below.
            currentOrgs = _orgs.getValue();
        }

        // Return early if the org list contains the custom server org id already. This could happen if we try to add the custom org without removing it first.
        for (OrganizationLogin org : currentOrgs) {
            // Adding is refused when the custom org is already present, which keeps the list free
            // of duplicates. The prefix in preferences is not checked separately.
            if (org.getOrgId().equals("CUSTOMSERVERORGID")) {
                return false;
            }
        }

        IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();

        if (hostingApplication == null) {
            return false;
        }

        // Get the custom server phonebook entry
        IPEPhonebookEntry customServerPhonebookEntry = hostingApplication.getCustomServerPhonebookEntry(context);

        // Return early if the custom server phonebook entry is null
        if (customServerPhonebookEntry == null) return false;

        // Add the organization login
        currentOrgs.add(
                OrganizationLoginLoader.Companion.getOrganizationLoginInstance(
                    context,
                    customServerPhonebookEntry,
                    LocaleUtil.getCurrentLocale().getLocaleIdentifier(),
                    this
                )
        );

        // Put the custom server org id in front of the stored server ids
        SharedPreferences prefs = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
        String storedServerIds = prefs.getString(PREF_WEBSERVERS, "");
        // The custom ID goes in front. With no stored IDs this gives "CUSTOMSERVERORGID^", which
        // the replace in tryRemoveCustomServer strips back to an empty string.
        String updatedStoredServerIds = "CUSTOMSERVERORGID^" + storedServerIds;
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(PREF_WEBSERVERS, updatedStoredServerIds);
        prefsEditor.apply();

        // Publish the updated list to observers
        setLoadingStatus(LoadingStatus.SUCCESS);
        _orgs.setValue(currentOrgs);
        IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (api != null) {
            api.resetNotifications();
        }

        return true;
    }

    /**
     * Tries to remove the custom server orgLogin entry from the list of orgs.
     * @param context the context used to access the shared preferences
     * @return {@code true} indicating success, {@code false} otherwise.
     */
    public boolean tryRemoveCustomServer(@Nullable Context context) {

        if (context == null) return false;

        if (getLoadingStatus() == LoadingStatus.LOADING) return false;

        List<OrganizationLogin> currentOrgs;
        if (_orgs != null && _orgs.getValue() != null) {
            currentOrgs =  _orgs.getValue();
        } else {
            return false;
        }

        // Check if the custom server org exists in the list of orgs
        OrganizationLogin customOrganizationLogin = null;
        // The loop keeps the last match, and only that one entry is removed.
        for (OrganizationLogin org : currentOrgs) {
            if (org.getOrgId().equals("CUSTOMSERVERORGID")) {
                customOrganizationLogin = org;
            }
        }
        // Return early if it does not
        if (customOrganizationLogin == null) return false;

        // Remove the custom server phonebook entry from the orgs list
        currentOrgs.remove(customOrganizationLogin);

        // Remove the custom server org id from the stored server ids (but keep the rest!)
        SharedPreferences prefs = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
        String storedServerIds = prefs.getString(PREF_WEBSERVERS, "");
        // Every occurrence of the prefixed ID is removed, wherever it appears in the string. An ID
        // stored without the trailing caret is left in place.
        String updatedStoredServerIds = storedServerIds.replace("CUSTOMSERVERORGID^", "");
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(PREF_WEBSERVERS, updatedStoredServerIds);
        prefsEditor.apply();

        // Removing the only organization reports FAILURE, which lets tryToReloadOrganizations
        // fetch again.
        if (currentOrgs.size() == 0) {
            setLoadingStatus(LoadingStatus.FAILURE);
        } else {
            setLoadingStatus(LoadingStatus.SUCCESS);
        }

        // Publish the updated list to observers
        _orgs.setValue(currentOrgs);
        IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (api != null) {
            api.resetNotifications();
        }

        return true;
    }

    public void tryToReloadOrganizations(Context context) {
        // A reload happens only after a failure. A successful list, even an empty one, is kept.
        if (getLoadingStatus() == LoadingStatus.FAILURE) {
            loadOrganizations(context, new DefaultOrganizationLoginProvider());
        }
    }

    public interface IOrganizationLoginModelDataProvider {
        void loadPhonebookEntries(Context context, OnWebServiceCompleteListener<LoadPhonebookEntriesResponse> webServiceListener);
    }

    private static class DefaultOrganizationLoginProvider implements IOrganizationLoginModelDataProvider {
        @Override
        public void loadPhonebookEntries(Context context, OnWebServiceCompleteListener<LoadPhonebookEntriesResponse> webServiceListener) {
            IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
            if (hostingApplication != null) {
                hostingApplication.loadPhonebookEntries(context, webServiceListener);
            } else {
                // With no hosting application, the listener is called synchronously with null,
                // which the model treats as a failed load.
                webServiceListener.onWebServiceComplete(null);
            }
        }
    }

}
