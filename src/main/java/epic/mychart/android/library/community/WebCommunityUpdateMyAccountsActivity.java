/*
 * Reuses the manage-accounts web screen for the workflow that refreshes linked account data. Its
 * readIntentExtras replaces the parent's version entirely, starting a communityrefresh session
 * with a single fixed parameter and the same context default. A second receiver reloads the page
 * on a refresh-page broadcast, alongside the banner receiver the parent registers. Logging out
 * also sends the connection-update broadcast and, when a workflow update is available, the
 * refresh-data broadcast.
 */
package epic.mychart.android.library.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView for Happy Together workflow that allows a user to refresh their linked account data
 */

public class WebCommunityUpdateMyAccountsActivity extends WebCommunityManageMyAccountsActivity {
    /**
     * Registered in onCreate after the parent's receiver; intents with any other action are
     * ignored.
     */
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("epic.mychart.android.library.broadcast.CommunityUtil#ACTION_REFRESH_R2D2_PAGE".equals(BroadcastGlobalsKt.getBroadcastAction(intent)))
            {
                webView.reload();
            }
        }
    };

    /**
     * Creates an intent to launch the activity
     * @param context Context
     * @return The intent to launch the activity
     */
    public static Intent createUpdateIntent(Context context, com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI.CommunityUpdateContext hpSource)
    {
        // Sets no linkOrg extra, and this class's readIntentExtras does not read one.
        Intent intent = new Intent(context, WebCommunityUpdateMyAccountsActivity.class);
        intent.putExtra("communityUpdateContextURL", hpSource.getValue());
        return intent;
    }

    /**
     * Logs out and finishes, then broadcasts the connection update
     */
    @Override
    protected void logoutAndFinish() {
        // The parent's logout runs first, then the broadcasts are sent.
        super.logoutAndFinish();
        CommunityUtil.sendConnectionUpdateBroadcast(this);
        if (CommunityUtil.isWorkflowUpdateAvailable())
        {
            CommunityUtil.broadcastRefreshH2GData(this);
        }
    }

    /**
     * Reads in the intent extras and sets up the web session
     * @param extras Intent - The intent containing the passed in variables
     */
    @Override
    protected void readIntentExtras(Intent extras)
    {
        // The parent's readIntentExtras is not called, so its caller parameters, toast flag and
        // button-type rule do not apply here, and extras is read without a null check.
        buttonType = 1;
        loadingContainer = findViewById(R.id.Loading_Container);
        webTitle = getString(R.string.wp_community_update_my_account_title);
        communityUpdateContext = (DeepLinkFeatureIdentifier) extras.getSerializableExtra("communityUpdateContextURL");
        if(communityUpdateContext == null)
        {
            communityUpdateContext = IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT.getValue();
        }
        List<Parameter> parameters = new ArrayList<>();
        // canShowLinkMyAccountsJump=1 is the only query parameter sent.
        parameters.add(new Parameter("canShowLinkMyAccountsJump", "1"));
        startWebSessionWithOrg("communityrefresh", parameters, true, getCurrentContextId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BroadcastManager.registerReceiver(this, reloadReceiver, "epic.mychart.android.library.broadcast.CommunityUtil#ACTION_REFRESH_R2D2_PAGE");
    }

    @Override
    protected void onDestroy()
    {
        // Parent teardown runs first, which unregisters the banner receiver and refreshes feature
        // access; this class's receiver is removed afterwards.
        super.onDestroy();
        BroadcastManager.unregisterReceiver(this, reloadReceiver);
    }
}
