/*
 * Callbacks a location client uses to report its connection state, start updates and deliver new
 * locations.
 */
package epic.mychart.android.library.location.interfaces;

import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;

public interface LocationClientCallbacks {
    void onConnected();
    void onConnectionFailed(ResolvableApiException connectionResult);
    void startLocationUpdates();
    void onLocationChanged(Location location);
}
