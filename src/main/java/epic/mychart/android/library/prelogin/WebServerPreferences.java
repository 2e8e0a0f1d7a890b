package epic.mychart.android.library.prelogin;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.utilities.SystemPreferences;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.List;

/**
 * For providing accessor methods for the Preferences corresponding to the list of WebServers.
 */
public final class WebServerPreferences {
    private WebServerPreferences() {
    }

    /**
     * Returns the stored web server org ids as a list.
     *
     * @return The stored web server org ids
     */
    public static List getSavedOrgIds() {
        // Ids are stored as one string with a '^' after each id; empty pieces are dropped when
        // reading.
        return StringUtils.splitNonEmpty(getSavedWebServersPref(), '^');
    }

    /**
     * Adds the org id of the given webServer to the list of webServer preferences
     * @param webServer WebServer -- if null, then the preferences will be unchanged.
     */
    static void addWebServer(WebServer webServer) {
        if (webServer != null) {
            addOrgIdToPreferences(webServer.getOrgId());
        }
    }


    /**
     * Method to add the org id to the list of web server preferences
     * @param orgId org id of the system to be added (if it doesn't already exist)
     */
    public static void addOrgIdToPreferences(String orgId) {
        if (!TextHelper.isEmpty(orgId)) {
            String orgIds = getSavedWebServersPref();
            char delimiter = '^';
            // The delimiter is escaped because it is special in regular expressions; an id already
            // present is not added twice.
            if (!StringUtils.containsToken(orgIds, "\\" + delimiter, orgId, true)) {
                // Appended as id plus '^', keeping the trailing-delimiter form that splitNonEmpty
                // expects.
                orgIds = orgIds + orgId + delimiter;
            }

            // Written even if nothing changed, and the notifier reset below always follows.
            SystemPreferences.putString("Preference_Webservers", orgIds);
            // Reset Core web server notifiers
            IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (myChartRefComponentAPI != null) {
                myChartRefComponentAPI.resetNotifications();
            }
        }
    }

    /**
     * Stores the org ids of the given WebServer objects into the WebServer preferences.
     * @param webServers The list of WebServer objects to store
     */
    public static void saveWebServers(List webServers) {
        // Replaces the whole stored list; duplicates in the input are not removed.
        StringBuilder webServerIds = new StringBuilder();
        char delimiter = '^';
        for (Object webServer : webServers) {
            // Every element must be a WebServer, or the cast throws ClassCastException.
            WebServer downcastedWebServer = (WebServer)webServer;
            webServerIds.append(downcastedWebServer.getOrgId());
            webServerIds.append(delimiter);
        }
        // An empty list stores an empty string, which clears all saved org ids.
        SystemPreferences.putString("Preference_Webservers", webServerIds.toString());
        // Reset Core web server notifiers
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null) {
            myChartRefComponentAPI.resetNotifications();
        }
    }


    // ----------------- Preferences Dealing with WebServers -----------------

    /**
     * Returns a concatenated string of all the stored web servers (Org ids)
     *
     * @return A concatenated string of all the stored web servers (Org ids)
     */
    static String getSavedWebServersPref() {
        return SystemPreferences.getString("Preference_Webservers", "");
    }
}
