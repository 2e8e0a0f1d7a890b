package epic.mychart.android.library.api.classes;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SystemPreferences;

/**
 * The public API of the organization's server the library talks to.
 */
public final class WPAPIServer {

    private WPAPIServer() {
    }

    /**
     * Points the library at a test server instead of the organization's own. An empty or null
     * address goes back to the organization's server.
     *
     * @throws Exception if the library has not been started
     */
    public static void setInterconnectTestingUrl(String url) throws Exception {
        boolean enabled = url != null && !url.trim().isEmpty();
        SystemPreferences.putDefaultString(MyChartManager.sPrefKeyCustomServerUrl, enabled ? url.trim() : "");
        MyChartManager.getMyChartManager().setCustomServerEnabled(MyChartManager.applicationContext, enabled);
        // Drops the cached branded server (and the address override, which nothing sets), so the
        // next sign-in builds it with this address.
        WebServer.setUrlOverride(null);
    }
}
