/*
 * Shows the user's saved list of organizations (WebServer objects) before login and lets them pick
 * one, reorder or remove entries, or add one through WebServerListActivity. Loading starts in
 * onLoadFailed, which reads the saved org IDs and calls loadServers; that method fetches the
 * phonebook asynchronously, fills the servers list in saved order and then calls onLoadSucceeded
 * to bind the adapter and persist the result. The single servers list is shared by the adapter,
 * the saved-state Bundle, the broadcast receiver and saveServers. Picking a server stores its org
 * ID, returns RESULT_OK with that ID and finishes. The receiver registered in onCreate sets
 * phonebookChanged, which is acted on when a result with request code 0 comes back.
 */
package epic.mychart.android.library.prelogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuItemCompat;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.custominterfaces.SelectionHandler;
import epic.mychart.android.library.prelogin.WebServer.CustomServerType;
import epic.mychart.android.library.prelogin.phonebook.PhonebookCache;
import epic.mychart.android.library.utilities.SecondaryLoginUtil;
import epic.mychart.android.library.utilities.SystemPreferences;

import java.util.ArrayList;
import java.util.List;

public class PreferredProvidersActivity extends PreLoginMyChartActivity implements SelectionHandler
{
    /**
     * Bundle keys shared by onSaveState and onActivityStateRestored; both sides must use the same
     * constants or the list and flag are lost on recreation.
     */
    private static final String SAVED_PREFERRED_LIST_KEY = "PreferredProvidersActivity#preferredList";
    private static final String SAVED_FIRST_LOAD_KEY = "PreferredProvidersActivity#isFirstLoad";
    private static final int LOGIN_REQUEST = 0; // Request to go to the LoginActivity screen.
    private static final int SELECT_REQUEST = 1; // Request to go to the WebServerList screen.

    // When this extra is put on an intent used to create this activity, we open the org search window.
    private static final String AUTO_ADD_EXTRA = "epic.mychart.android.library.prelogin.PreferredProvidersActivity.AutoAdd";
    /**
     * Key under which the WebServer chosen in the list activity comes back to onActivityResult as
     * a parcelable extra.
     */
    private static final String EXTRA_ADDORGID = "epic.mychart.android.library.prelogin.PreferredProvidersActivity.Extra_addorgid";

    /**
     * Reorderable list with an "add" footer row after all adapter rows, so any list position at or
     * past the adapter count refers to the footer.
     */
    private ReorderableOrganizationListView listView;
    private View loadingView;
    /**
     * The same list object is passed into PreferredServerAdapter, so it is final and is only
     * cleared and refilled, never replaced; every change must be followed by notifyDataSetChanged.
     */
    private final ArrayList<WebServer> servers = new ArrayList<>();
    private PreferredServerAdapter adapter;
    /**
     * Row passed to setSelectionFromTop; addServer sets it to the index of an existing duplicate
     * or to the index a new entry gets.
     */
    private int scrollPosition = 0;
    /**
     * Index of the row being dragged, set by isSelected and moved along by removeItem; -1 until a
     * drag starts.
     */
    private int selectedPosition = -1;
    private boolean editMode = false;
    private MenuItem editMenuItem;
    /**
     * Makes the automatic opening of the server list happen only once; saved in the Bundle so
     * recreation does not reopen it.
     */
    private boolean firstLoad = true;
    /**
     * Set to true by the broadcast receiver and read when a result with request code 0 arrives.
     */
    private boolean phonebookChanged;

    /**
     * Nothing goes into retained state; the list survives recreation only through the Bundle
     * written in onSaveState.
     */
    @Override
    protected Object buildRetainedState()
    {
        return null;
    }

    @Override
    protected boolean restoreCustomInstance(Object mychartActivityState)
    {
        return false;
    }

    @Override
    protected void onActivityStateRestored(Bundle savedInstanceState)
    {
        // A missing key leaves the current list as it is, and firstLoad defaults to true; the
        // clear and addAll keep the list object the adapter already holds.
        ArrayList<WebServer> servers = savedInstanceState.getParcelableArrayList(SAVED_PREFERRED_LIST_KEY);
        if (servers != null)
        {
            this.servers.clear();
            this.servers.addAll(servers);
        }
        this.firstLoad = savedInstanceState.getBoolean(SAVED_FIRST_LOAD_KEY, true);
    }

    /**
     * The drag handler reports the end of a drag here; the counts are ignored and the adapter only
     * ends its drag.
     */
    @Override
    public void setRange(int optionsCount, int currentEnabledCount)
    {
        adapter.endDrag();
    }

    @Override
    public void removeItem(int position)
    {
        // Called as the dragged row passes over another position. For example, dragging row 1 onto
        // row 3 calls moveItem(1, 3) and sets selectedPosition to 3, so later calls for row 3 do
        // nothing.
        if (position != selectedPosition)
        {
            adapter.moveItem(selectedPosition, position);
            selectedPosition = position;
        }
    }

    @Override
    protected void onLoadSucceeded()
    {
        // Runs at the end of the phonebook callback in loadServers. It binds the adapter, hides
        // the spinner and, by saving, writes back the order that was loaded, minus any org IDs the
        // phonebook no longer had.
        listView.setEditMode(editMode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onServerItemClick);
        loadingView.setVisibility(View.GONE);
        listView.setOnDragListener(this);
        // Restores the scroll to scrollPosition with the row 10 pixels below the top of the list.
        listView.setSelectionFromTop(scrollPosition, 10);

        saveServers();
    }

    @Override
    protected void onLoadFailed()
    {
        // Decides how loading starts. With no saved IDs on the first load, only the server list
        // opens and nothing is loaded. Later, an empty ID list still goes through loadServers,
        // which can add the branded or custom server. With saved IDs and the auto-add extra on the
        // first load, the server list opens and the saved servers also load behind it.
        List<String> orgIds = WebServerPreferences.getSavedOrgIds();

        // If we have no saved servers to show, then we should open the server list immediately.
        // If we have an intent to open the server list, we should do that immediately as well.
        // Otherwise, we load the saved servers.
        if (orgIds.isEmpty() && firstLoad)
        {
            firstLoad = false;
            openServerList();
        }
        else
        {
            if (hasAutoAddExtra() && firstLoad)
            {
                openServerList();
            }
            firstLoad = false;
            loadServers(orgIds);
        }
    }

    @Override
    protected boolean hasRequiredData()
    {
        // The list counts as having its data once it holds at least one server.
        return !this.servers.isEmpty();
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected boolean usesCustomActionBar()
    {
        return true;
    }

    @Override
    public boolean isSelected(int position) {
        // Called when a drag starts; returning false refuses it.
        if(MyChartManager.isBrandedApp()) {
            // For branded apps we do not want to allow changes to the default server listing.
            if(position == 0) return false;
        }

        this.selectedPosition = position;
        this.adapter.startDrag(position);

        return true;
    }

    @Override
    protected int getPreferencesRequestCode() {
        return 0;
    }

    @Override
    protected void onInitialize()
    {
        // The footer is added here, before onLoadSucceeded calls setAdapter, since ListView on
        // older platform levels rejects footers added after an adapter is set.
        listView = (ReorderableOrganizationListView)findViewById(R.id.PreferredProviders_List);
        loadingView = findViewById(R.id.PreferredProviders_Loading);

        View addNewFooter = getLayoutInflater().inflate(R.layout.wp_add_organization_list_item, null, false);
        listView.addFooterView(addNewFooter, null, true);

        // Create the adapter over the server list
        if (this.adapter == null) {
            this.adapter = new PreferredServerAdapter(this, this.servers, false);
        }

        setTitle(R.string.wp_prelogin_selected_organization_list_title);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // Stores the current servers and firstLoad so onActivityStateRestored can rebuild them.
        outState.putParcelableArrayList(SAVED_PREFERRED_LIST_KEY, this.servers);
        outState.putBoolean(SAVED_FIRST_LOAD_KEY, this.firstLoad);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 handles return from login. If the phonebook changed, the list is emptied.
        // A non-branded app with a custom web server then calls loadServers with no IDs, which
        // puts back only the custom server; every other case opens the server list. If nothing
        // changed but the list is empty, the server list also opens.
        switch (requestCode)
        {
            case LOGIN_REQUEST:
                if (phonebookChanged) {
                    phonebookChanged = false;
                    this.servers.clear();
                    adapter.notifyDataSetChanged();
                    CustomServerType serverType = WebServer.getCustomServerType();
                    if (!MyChartManager.isBrandedApp() && serverType == CustomServerType.CUSTOM_SERVER_WEBSERVER) {
                        List<String> orgIds = new ArrayList<String>();
                        loadServers(orgIds);
                    } else {
                        openServerList();
                    }
                } else if (this.servers.size() == 0) {
                    openServerList();
                }
                break;
            case SELECT_REQUEST:
                // A picked server is added (deduplicated by org ID) and then selected, and
                // selectServer finishes the activity, so the user goes straight on with that
                // server.
                if (resultCode == RESULT_OK)
                {
                    // Selected a server to add to the list / connect to directly.
                    WebServer server = data.getParcelableExtra(EXTRA_ADDORGID);
                    addServer(server, null);
                    selectServer(server);
                    supportInvalidateOptionsMenu();
                }
                else if (this.servers != null && this.servers.size() == 0)
                {
                    // We were kicked out of the select request with no servers selected and no
                    // servers in our list.
                    openServerList();
                }
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item)
    {
        // Item IDs match those added in onCreateContextMenu: Menu.FIRST removes the row and
        // Menu.FIRST + 1 selects it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId())
        {
            case Menu.FIRST:
                removeServerAt(info.position);
                // A branded app left with a single row leaves edit mode, and an emptied list sends
                // the user to the server list.
                if (this.editMode && MyChartManager.isBrandedApp() && adapter.getCount() == 1) {
                    toggleEditMode(editMenuItem);
                }
                if (this.servers.size() == 0) {
                    openServerList();
                }
                return true;
            case Menu.FIRST + 1:
                // Show the login window for that server.
                WebServer server = (WebServer) adapter.getItem(info.position);
                selectServer(server);
                return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.wp_preferred_providers);
        registerForContextMenu(findViewById(R.id.PreferredProviders_List));

        // Registered here and unregistered in onDestroy, so broadcasts that arrive while the
        // activity is stopped still update the list.
        BroadcastManager.registerReceiver(this, this.serverStatusReceiver, createBroadcastFilter());
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // If the click is in the preferred server list view, create a context menu with actions to
        // it...
        if (v.getId() == R.id.PreferredProviders_List)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Positions from the row count minus the footer count upward belong to footer rows.
            if (info.position >= listView.getCount() - listView.getFooterViewsCount())
            {
                // Long-pressed the "Add new" footer, do not open a context menu
                return;
            }
            WebServer server = (WebServer) adapter.getItem(info.position);
            menu.setHeaderTitle(server.getOrganizationName());

            String orgId = server.getOrgId();
            // Removal is not offered for org IDs containing "custom" or for a branded app's
            // default organization; selection is always offered.
            boolean isBrandedAppDefaultServer = MyChartManager.isBrandedApp() && orgId.equals(getResources().getString(R.string.Branding_OrganizationID));
            if (!orgId.contains("custom") && !isBrandedAppDefaultServer)
            {
                menu.add(Menu.NONE, Menu.FIRST, Menu.FIRST, R.string.wp_webserver_remove_from_defaults);
            }
            menu.add(Menu.NONE, Menu.FIRST + 1, Menu.FIRST + 1, R.string.wp_webserver_select);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates only when the edit item is absent, so rebuilding the menu does not add
        // duplicate items. The edit item is cached for the later toggleEditMode calls from onStop
        // and the delete paths.
        if (menu.findItem(R.id.myc_preferredprovidersmenu_edit) == null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.wp_preferred_providers, menu);
            editMenuItem = menu.findItem(R.id.myc_preferredprovidersmenu_edit);
            MenuItemCompat.setContentDescription(editMenuItem, getString(R.string.wp_prelogin_edit_organization_accessibility_text));
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when the user clicks on the "delete" icon next to one of the items in the list.
     *
     * @param view View that was clicked (used to find its list row).
     */
    public void onDeleteItem(View view) {
        if (view != null) {
            // The delete icon sits inside a row, so its parent view gives the row's list position;
            // without a parent view nothing is removed.
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                int pos = listView.getPositionForView((View) parent);
                removeServerAt(pos);
            } else {
                return;
            }
        } else {
            return;
        }
        // Same follow-up as removal from the context menu: a branded app left with one row leaves
        // edit mode, and an empty list opens the server list.
        if (MyChartManager.isBrandedApp() && adapter.getCount() == 1) {
            toggleEditMode(editMenuItem);
        }
        if (this.servers.size() == 0) {
            openServerList();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        BroadcastManager.unregisterReceiver(this, this.serverStatusReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.myc_preferredprovidersmenu_add)
        {
            openServerList();
            return true;
        }
        else if (itemId == R.id.myc_preferredprovidersmenu_edit)
        {
            toggleEditMode(item);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        // Outside edit mode, each add and remove already saves, so only edit mode can hold unsaved
        // reordering here.
        if (editMode)
        {
            saveServers();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A branded app whose only row is its default organization (or null) loses the edit item,
        // since that row can be neither moved nor removed.
        if (MyChartManager.isBrandedApp() &&
            adapter.getCount() == 1 &&
            listView.getCount() > 0)
        {
            WebServer server = (WebServer)listView.getItemAtPosition(0);

            if (server == null ||
                server.getOrgId().equals(getString(R.string.Branding_OrganizationID)))
            {
                menu.removeItem(R.id.myc_preferredprovidersmenu_edit);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStart()
    {
        // finish() does not stop the lifecycle call, and super.onStart must still run because
        // Activity requires it.
        if (shouldHideOrgSelection())
        {
            // Server selection disabled on this branded app.  Finish this activity.
            finish();
        }
        super.onStart();
    }

    @Override
    public void onStop()
    {
        // Leaving through toggleEditMode saves the order and resets the menu item, so the activity
        // comes back out of edit mode.
        if (editMode)
        {
            toggleEditMode(editMenuItem);
        }

        super.onStop();
    }

    public void openServerList()
    {
        // The result is handled under SELECT_REQUEST in onActivityResult.
        Intent intent = new Intent(this, WebServerListActivity.class);
        startActivityForResult(intent, SELECT_REQUEST);
    }

    private void onServerItemClick(AdapterView parent, View view, int position, long id)
    {
        // The footer sits right after the last adapter row, so the footer has a position equal to
        // the adapter count. Row taps do nothing in edit mode.
        if (position >= adapter.getCount())
        {
            // If they click on the bottom item (Add new), we open the list.
            openServerList();
        }
        else if (!editMode)
        {
            selectServer((WebServer) adapter.getItem(position));
        }
    }

    public static boolean shouldHideOrgSelection()
    {
        // Branded apps allow choosing a server only when the custom server type is the phonebook
        // type.
        return MyChartManager.isBrandedApp() &&
               WebServer.getCustomServerType() != CustomServerType.CUSTOM_SERVER_PHONEBOOK;
    }

    public void toggleEditMode(@NonNull MenuItem item)
    {
        // Toggle edit mode, refresh the display, and change the menu item to match.
        this.editMode = !this.editMode;
        this.listView.setEditMode(editMode);
        this.adapter.setEditMode(editMode);

        if (!editMode)
        {
            item.setTitle(R.string.wp_generic_button_title_edit);
            MenuItemCompat.setContentDescription(editMenuItem, getString(R.string.wp_prelogin_edit_organization_accessibility_text));
            item.setIcon(R.drawable.wp_icon_action_edit);

            saveServers();
        }
        else
        {
            item.setTitle(R.string.wp_generic_button_title_done);
            MenuItemCompat.setContentDescription(editMenuItem, getString(R.string.wp_generic_button_title_done));
            item.setIcon(R.drawable.wp_icon_action_accept);
        }
        adapter.notifyDataSetChanged();
    }

    private void removeServer(WebServer server)
    {
        // Removes a server along with its stored username, stored environment and related login
        // state.
        if (server == null)
        {
            return;
        }
        String orgId = server.getOrgId();

        // Reset that server's stored environment and username.
        server.clearSavedUsername();
        server.clearStoredEnvironment();

        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authenticationComponentAPI != null) {
            // Counts favorited phonebook entries whose org ID matches. For example, two linked
            // accounts for the org give a count of 2, and secondary login is kept for the
            // remaining account.
            long count = authenticationComponentAPI.getFavoritedOrgs().stream().filter(x -> orgIdMatches(orgId, (IPEPhonebookEntry) x)).count();
            if (count <= 1) {
                // No linked accounts remain for this org. We should forget all MFAs for it.
                SecondaryLoginUtil.resetAllSecondaryLoginForOrg(this, orgId);
            }

            IAuthenticationComponentAPI.RestrictedAccessTokenType restrictedAccessTokenType = IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus;
            // The restricted access token is removed only when the device holds one for this org.
            if (authenticationComponentAPI.hasRestrictedAccessToken(restrictedAccessTokenType, server.getOrgId())) {
                authenticationComponentAPI.removeRestrictedAccessTokenFromDevice(restrictedAccessTokenType);
            }
        }

        // Remove it from our (page) local list.
        this.servers.remove(server);
        saveServers();
        adapter.notifyDataSetChanged();

        // If tied to selected, reset that.
        String orgIdPref = SystemPreferences.getString("PrefOrgId", "");
        // If the removed org was the remembered choice, the "PrefOrgId" preference is emptied.
        if (orgIdPref.equals(orgId))
        {
            SystemPreferences.putString("PrefOrgId", "");
        }
    }

    /**
     * Compares org IDs with StringUtils.equalsIgnoreSuffix instead of exact equality.
     */
    private static boolean orgIdMatches(String orgId, IPEPhonebookEntry phonebookEntry) {
        String phonebookOrgId = phonebookEntry.getOrgId();
        return StringUtils.equalsIgnoreSuffix(phonebookOrgId, orgId);
    }

    /**
     * Adds a server unless one with the same org ID is already listed. With [A, B], adding B sets
     * scrollPosition to 1 and adds nothing; adding C appends it and sets scrollPosition to 2. An
     * explicit position (the receiver passes 0) inserts there, but scrollPosition is still the old
     * size. The list is saved either way.
     */
    private void addServer(WebServer server, Integer position)
    {
        if (server == null)
        {
            return;
        }

        boolean shouldAdd = true;
        for (int i = 0; i < this.servers.size(); i++)
        {
            if (this.servers.get(i).getOrgId().equals(server.getOrgId()))
            {
                shouldAdd = false;
                scrollPosition = i;
                break;
            }
        }

        if (shouldAdd)
        {
            scrollPosition = this.servers.size();
            if (position != null) {
                this.servers.add(position, server);
            } else {
                this.servers.add(server);
            }
            adapter.notifyDataSetChanged();
        }
        saveServers();
    }

    private void removeServerAt(int position)
    {
        // The bounds check ignores footer rows and invalid positions such as -1.
        if (position >= 0 && position < this.servers.size())
        {
            WebServer server = servers.get(position);
            removeServer(server);
        }
    }

    /**
     * The preference is written first, so the choice is kept even though the activity finishes
     * right after.
     */
    private void selectServer(WebServer server)
    {
        // Remember the selected server
        SystemPreferences.putString("PrefOrgId", server.getOrgId());
        // Set result to LoginActivity
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("LoginFragment.Extras_Selected_Org_Id", server.getOrgId());
        // Finish this activity
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Loads all the WebServer objects for the given org ID's.
     *
     * @param orgIds List of org IDs to load, in the order they should appear in the list.
     */
    private void loadServers(final List<String> orgIds) {
        // The callback builds the list in saved order. A stale phonebook result is ignored once
        // the list already has entries, but it is still used to fill an empty list.
        PhonebookCache.getPhonebook(this, new PhonebookCache.PhonebookCallback() {
            @Override
            public void onPhonebookLoaded(AlertCollection result, boolean isOutdated, boolean isRefreshed) {
                if (getServers(PreferredProvidersActivity.this).size() != 0 && isOutdated) {
                    return;
                }

                // Each phonebook entry goes into the slot of its ID in orgIds. For saved IDs [X,
                // Y, Z] and a phonebook without Y, the array is [X, null, Z] and only X and Z are
                // added.
                int n = orgIds.size();
                // Some orgs may not exist, so this array might have some null
                // elements.  But that's fine because this is just a temporary
                // list that we keep around until we're sure we have everything.
                WebServer[] allServers = new WebServer[n];

                for (WebServer webServer : (ArrayList<WebServer>)result.getObjects()) {
                    String orgId = webServer.getOrgId();
                    int orgIndex = orgIds.indexOf(orgId);
                    if (orgIndex >= 0) {
                        allServers[orgIndex] = webServer;
                    }
                }

                // The branded or custom server is added before the saved servers, so it comes
                // first; servers is not cleared here, so everything is appended to what the list
                // already holds.
                if (MyChartManager.isEpicSubmittedApp()) {
                    // First thing is to add the hard coded brand
                    WebServer brandedServer = WebServer.createBrandedServer(PreferredProvidersActivity.this);
                    if (!getServers(PreferredProvidersActivity.this).contains(brandedServer)) {
                        getServers(PreferredProvidersActivity.this).add(brandedServer);
                    }
                } else if (!MyChartManager.isBrandedApp()) {
                    // For a non-branded app, add the custom server if one is set.
                    CustomServerType serverType = WebServer.getCustomServerType();
                    if (serverType == CustomServerType.CUSTOM_SERVER_WEBSERVER) {
                        WebServer customServer = WebServer.createCustomServer(PreferredProvidersActivity.this, "Custom Server", "Username", "Password");
                        if (!getServers(PreferredProvidersActivity.this).contains(customServer)) {
                            getServers(PreferredProvidersActivity.this).add(customServer);
                        }
                    }
                }

                // Now that we know we have everything, add the servers to the instance
                // variable in logical order, leaving out any servers that we had trouble
                // fetching.
                for (int i = 0; i < n; i++) {
                    WebServer server = allServers[i];
                    // The contains check keeps a saved server from appearing twice when it is
                    // already in the list.
                    if (server != null && !getServers(PreferredProvidersActivity.this).contains(server)) {
                        getServers(PreferredProvidersActivity.this).add(server);
                    }
                }

                onLoadSucceeded();
            }

            @Override
            public void onError(WebServiceResult error) {
                // Loading errors are passed to promptCustomServer, and onLoadSucceeded is not
                // called.
                promptCustomServer(error);
            }
        });
    }

    /**
     * Persists the list and sets RESULT_CANCELED, so leaving any way other than selectServer
     * reports a cancel to the caller.
     */
    private void saveServers()
    {
        WebServerPreferences.saveWebServers(this.servers);
        setResult(RESULT_CANCELED, new Intent(this, LoginActivity.class));
    }

    /**
     * Listens for changes to the custom server status and to the internal phonebook.
     */
    private IntentFilter createBroadcastFilter() {
        ArrayList<String> filterList = new ArrayList<>();
        filterList.add("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_CUSTOM_SERVER_STATUS_CHANGED");
        filterList.add("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED");
        return BroadcastGlobalsKt.createIntentFilter(filterList);
    }

    private final BroadcastReceiver serverStatusReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = BroadcastGlobalsKt.getBroadcastAction(intent);
            // Any other combination of status and server type leaves the list unchanged.
            switch (action) {
                case "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_CUSTOM_SERVER_STATUS_CHANGED":
                    WebServer.CustomServerType csType = WebServer.getCustomServerType();
                    boolean isActive = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_CUSTOM_SERVER_STATUS", true); // If no custom server status extra is provided, assume it's being added
                    WebServer customWebServer = WebServer.createCustomServer(PreferredProvidersActivity.this, "Custom Server", "Username", "Password"); // Create a WebServer object with all the parameters for easy comparisons
                    if (isActive && csType == CustomServerType.CUSTOM_SERVER_WEBSERVER) {
                        // Only add the custom server to the list if WebServer is custom server and we're adding it to the list
                        addServerInActivity(PreferredProvidersActivity.this, customWebServer, 0); // Add custom server to front of the list - first in list indicates that it is a special server
                    } else if (!isActive && csType == CustomServerType.CUSTOM_SERVER_NONE) {
                        // Only remove the custom server from the list if CustomServerType is none and we're removing from the list
                        removeServerInActivity(PreferredProvidersActivity.this, customWebServer);
                    }
                    break;
                case "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED":
                    // Only a flag is set here; reloading waits until a result with request code 0
                    // reaches onActivityResult.
                    setPhonebookChanged(PreferredProvidersActivity.this, true);
                    break;
            }
        }
    };

    /**
     * Returns false when there is no intent or it lacks the extra; otherwise returns the extra's
     * boolean value.
     */
    private boolean hasAutoAddExtra()
    {
        boolean hasAutoAdd = false;
        Intent intent = getIntent();
        if (intent != null)
        {
            if (intent.hasExtra(AUTO_ADD_EXTRA))
            {
                hasAutoAdd = intent.getBooleanExtra(AUTO_ADD_EXTRA, false);
            }
        }
        return hasAutoAdd;
    }

    // Accessors
    static ArrayList<WebServer> getServers(PreferredProvidersActivity activity) {
        return activity.servers;
    }

    static void setPhonebookChanged(PreferredProvidersActivity activity, boolean changed) {
        activity.phonebookChanged = changed;
    }

    static void removeServerInActivity(PreferredProvidersActivity activity, WebServer server) {
        activity.removeServer(server);
    }

    static void addServerInActivity(PreferredProvidersActivity activity, WebServer server, Integer position) {
        activity.addServer(server, position);
    }
}
