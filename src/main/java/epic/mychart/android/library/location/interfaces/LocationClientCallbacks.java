package epic.mychart.android.library.location.interfaces;

import android.location.Location;

import com.google.android.gms.common.api.i;

public interface LocationClientCallbacks {
    void onConnected();
    /**
     * The parameter type is used under its short library name as it stands.
     */
    void onConnectionFailed(i connectionResult);
    void startLocationUpdates();
    void onLocationChanged(Location location);
}
