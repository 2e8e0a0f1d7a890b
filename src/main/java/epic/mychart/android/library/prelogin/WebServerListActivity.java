// Lists the phonebook's organizations grouped by country; choosing one hands it back to PreferredProvidersActivity.
package epic.mychart.android.library.prelogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.prelogin.phonebook.PhonebookCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds an ExpandableListView in code, asks PhonebookCache for the phonebook and, once it loads,
 * groups its organizations by country into the adapter. A tap on an organization returns it as
 * this activity's result and closes the screen.
 */
public class WebServerListActivity extends AppCompatActivity implements ExpandableListView.OnChildClickListener {
    /** The key PreferredProvidersActivity reads the chosen WebServer from. */
    private static final String EXTRA_ADDORGID = "epic.mychart.android.library.prelogin.PreferredProvidersActivity.Extra_addorgid";

    private ExpandableListView listView;
    private WebServerListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list exists before the phonebook arrives, so it stays empty until showServers sets
        // an adapter.
        listView = new ExpandableListView(this);
        listView.setOnChildClickListener(this);
        setContentView(listView);
        setTitle(R.string.wp_webserver_select);

        // Both callbacks go through runOnUiThread, so the views are touched on the main thread
        // whichever thread the cache calls back on.
        PhonebookCache.getPhonebook(this, new PhonebookCache.PhonebookCallback() {
            @Override
            public void onPhonebookLoaded(AlertCollection phonebook, boolean cacheValid, boolean changed) {
                // cacheValid and changed are not looked at; any loaded phonebook replaces the
                // list.
                runOnUiThread(() -> showServers(phonebook.getObjects()));
            }

            @Override
            public void onError(WebServiceResult info) {
                // Nothing to choose from: back to the saved list, which handles an empty result.
                runOnUiThread(WebServerListActivity.this::finish);
            }
        });
    }

    /** Groups the servers by the display name of their country. */
    private void showServers(List servers) {
        // A HashMap keeps no order of its country keys.
        Map<String, List<WebServer>> groups = new HashMap<>();
        for (Object serverObj : servers) {
            WebServer server = (WebServer) serverObj;
            // An empty language with the country code gives the country's name in the device
            // language, for example US becomes United States in English; a null code gives an
            // empty name and an unknown code gives the code itself, so such servers share one
            // group.
            String title = new Locale("", server.getCountry() == null ? "" : server.getCountry()).getDisplayCountry();
            List<WebServer> group = groups.get(title);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(title, group);
            }
            group.add(server);
        }
        adapter = new WebServerListAdapter(this, groups);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Reads the organization from the adapter on screen; rows to tap exist only after
        // showServers has set it.
        WebServer server = (WebServer) adapter.getChild(groupPosition, childPosition);
        Intent result = new Intent();
        // Stored as a Parcelable under the key the calling activity reads.
        result.putExtra(EXTRA_ADDORGID, server);
        setResult(RESULT_OK, result);
        finish();
        // true marks the click as handled.
        return true;
    }
}
