/*
 * Reports whether the device has a connected active network by asking the system
 * ConnectivityManager, obtained from the activity's base context; isNetworkConnected builds on
 * getActiveNetworkInfo.
 */
package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Provides information on current network capabilities.
 *
 */
public final class NetworkUtil {

    private NetworkUtil() {}

    /* Return the active network info */
    public static NetworkInfo getActiveNetworkInfo(Activity context) {
        NetworkInfo networkInfo = null;
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the connectivity service or an active network is missing, so callers
        // must check for null.
        if (connMgr != null && connMgr.getActiveNetworkInfo() != null) {
            networkInfo = connMgr.getActiveNetworkInfo();
        }
        return networkInfo;
    }

    /* Check if the network is connected */
    public static boolean isNetworkConnected(Activity context) {
        boolean isConnected = false;
        NetworkInfo networkInfo = getActiveNetworkInfo(context);

        // A present but unconnected network counts as false.
        if (networkInfo != null && networkInfo.isConnected()) {
            isConnected = true;
        }
        return isConnected;
    }
}
