package epic.mychart.android.library.utilities;

import android.util.Log;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * Logger for common MyChart messages/actions.
 *
 */
public final class MyChartLogger {
    /**
     * Lazily created singleton; getInstance is synchronized so only one instance is ever made.
     */
    private static MyChartLogger instance;

    private boolean selfSubmittedApp;

    private MyChartLogger() {}

    public static synchronized MyChartLogger getInstance() {
        if (instance == null) {
            instance = new MyChartLogger();
            // The flag is read once, the first time the logger is made, and never refreshed.
            instance.selfSubmittedApp = MyChartManager.isSelfSubmittedApp();
        }
        return instance;
    }

    /**
     * Logs the message to the log.
     *
     * @param message The information to log.
     */
    public void log(String message) {
        // Messages are written only for self-submitted apps and dropped otherwise.
        if (selfSubmittedApp) {
            Log.i("MyChart", message);
        }
    }
}
