// Told when the intent that opens a video visit is ready, after the login it may need, or when it
// cannot be made.
package epic.mychart.android.library.telemedicine;

import android.content.Intent;

public interface VisitIntentCallback {
    void onVisitIntent(Intent intent);

    void onVisitIntentFailed();
}
