// Records named app events to the device log.
package epic.mychart.android.library.utilities;

import android.util.Log;

final class EventLogger {
    private static final String TAG = "EventLogger";

    private EventLogger() {
    }

    /** Records the event; an important event is logged at info level, others at debug level. */
    static void record(String event, boolean important) {
        Log.println(important ? Log.INFO : Log.DEBUG, TAG, event);
    }
}
