/*
 * Tracks the device location for one listener at a time and tells it about settings problems and
 * new fixes. startTracking ties the listener to a lifecycle owner and checks location settings
 * first; if they pass, it asks the listener to start updates and then fetches a fix.
 * refreshLocation and observeLifecycle fetch without that check. A fetch reuses the cached fix
 * when it is under ten minutes old. Otherwise it asks the fused provider for its last known
 * location and, if that is null, requests live high-accuracy updates. Each delivered fix stops
 * those updates and replaces the cache only when isBetterLocation accepts it.
 */
package epic.mychart.android.library.location;

import android.content.Context;
import android.location.Location;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.Task;

import epic.mychart.android.library.location.interfaces.LocationClientCallbacks;
import epic.mychart.android.library.utilities.PermissionUtil;

public class LocationMonitor implements DefaultLifecycleObserver {
    private static LocationMonitor instance;
    private final Context appContext;
    private LocationClientCallbacks listener;
    private LifecycleOwner listenerOwner;
    /**
     * Cache shared by all reads. It moves to a new fix through isBetterLocation, or through
     * updateLastLocation after getLastLocation found it empty.
     */
    private Location lastLocation;
    private FusedLocationProviderClient fusedClient;

    /**
     * Sends live updates into applyLocation, which unregisters this callback, so an update request
     * ends after its first result is handled.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            LocationMonitor.onLocationResult(LocationMonitor.this, result.getLastLocation());
        }
    };

    public LocationMonitor(Context context) {
        appContext = context;
        // fusedClient is still null at this point, so a client is always created.
        if (fusedClient == null) {
            fusedClient = LocationServices.getFusedLocationProviderClient(context);
        }
    }

    static void onLocationResult(LocationMonitor monitor, Location location) {
        monitor.applyLocation(location);
    }

    private LocationSettingsRequest buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // Intervals are in milliseconds: every 10 s with updates no faster than 5 s, and hourly
        // with updates no faster than one minute.
        LocationRequest highAccuracy = LocationRequest.create().setPriority(100).setInterval(10000L).setFastestInterval(5000L);
        LocationRequest balancedAccuracy = LocationRequest.create().setPriority(102).setInterval(3600000L).setFastestInterval(60000L);

        return builder.addLocationRequest(highAccuracy).addLocationRequest(balancedAccuracy).build();
    }

    public static synchronized LocationMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new LocationMonitor(context.getApplicationContext());
        }

        return instance;
    }

    private void handleSettingsCheck(Task<?> task) {
        try {
            // Rethrows the task's failure as an ApiException; reaching the next line means the
            // settings check passed.
            task.getResult(ApiException.class);
            if (listener != null) {
                listener.startLocationUpdates();
            }
            fetchLastLocation();
        } catch (ApiException exception) {
            // Status code 6: the settings can be fixed by asking the user
            if (exception.getStatusCode() == 6) {
                if (listener != null) {
                    listener.onConnectionFailed((ResolvableApiException) exception);
                }
            } else {
                if (listener != null) {
                    listener.onConnected();
                }
            }
        }
    }

    private void onLocationFailure(Exception e) {
        if (listener != null) {
            listener.onLocationChanged(null);
        }
    }

    // Prefers newer fixes unless they are much less accurate than the current one
    private boolean isBetterLocation(Location location) {
        if (lastLocation == null) {
            return true;
        }

        long timeDelta = location.getTime() - lastLocation.getTime();
        boolean twoMinNewer = timeDelta > 120000L;
        boolean twoMinOlder = timeDelta < -120000L;
        boolean newer = timeDelta > 0L;

        if (twoMinNewer) {
            return true;
        } else if (twoMinOlder) {
            return false;
        }

        // The float difference is truncated to an int. Example: a fix 30 s newer with accuracy 150
        // against 20 gives 130, which is less accurate but not by over 200, so it is accepted.
        // With accuracy 250 the delta is 230, and the fix is rejected. A fix one minute older wins
        // only if it is strictly more accurate.
        int accuracyDelta = (int) (location.getAccuracy() - lastLocation.getAccuracy());
        boolean lessAccurate = accuracyDelta > 0;
        boolean muchLessAccurate = accuracyDelta > 200;
        boolean moreAccurate = accuracyDelta < 0;

        if (moreAccurate) {
            return true;
        } else if (newer && !lessAccurate) {
            return true;
        } else if (newer && !muchLessAccurate) {
            return true;
        }

        return false;
    }

    private boolean isLocationStale(Location location) {
        if (location == null) {
            return true;
        }

        // Stale means more than ten minutes (600000 ms) older than the current clock; a null fix
        // always counts as stale.
        return System.currentTimeMillis() - location.getTime() > 600000L;
    }

    /**
     * Does nothing, and does not call the listener, when there is no client or the location
     * permission is missing. A fresh cached fix is delivered at once; otherwise the result arrives
     * later through onLastLocation or onLocationFailure.
     */
    private void fetchLastLocation() {
        if (fusedClient != null) {
            if (PermissionUtil.hasPermission(appContext, PermissionGroup.LOCATION)) {
                if (!isLocationStale(lastLocation)) {
                    if (listener != null) {
                        listener.onLocationChanged(lastLocation);
                    }
                } else {
                    fusedClient.getLastLocation()
                            .addOnSuccessListener(location -> onLastLocation((Location) location))
                            .addOnFailureListener(exception -> onLocationFailure(exception));
                }
            }
        }
    }

    /**
     * Null results are ignored. This path skips isBetterLocation and does not notify the listener.
     */
    private void updateLastLocation(Location location) {
        if (location != null) {
            lastLocation = location;
        }
    }

    private void checkLocationSettings() {
        LocationServices.getSettingsClient(appContext).checkLocationSettings(buildSettingsRequest()).addOnCompleteListener(task -> handleSettingsCheck(task));
    }

    private void onLastLocation(Location location) {
        if (location == null) {
            // A null last location falls back to live high-accuracy updates on the main looper;
            // they end in applyLocation through locationCallback.
            LocationRequest highAccuracy = LocationRequest.create().setPriority(100).setInterval(10000L).setFastestInterval(5000L);
            fusedClient.requestLocationUpdates(highAccuracy, locationCallback, appContext.getMainLooper());
        } else {
            applyLocation(location);
        }
    }

    private void applyLocation(Location location) {
        if (fusedClient != null) {
            fusedClient.removeLocationUpdates(locationCallback);
        }

        if (isBetterLocation(location)) {
            lastLocation = location;
        }

        // The listener gets the cached fix, which may still be the earlier one if the new fix lost
        // to it in isBetterLocation.
        if (listener != null) {
            listener.onLocationChanged(lastLocation);
        }
    }

    /**
     * Registers no listener and no observer despite taking an owner; it only fetches for whatever
     * listener is already set.
     */
    public void observeLifecycle(LifecycleOwner owner) {
        refreshLocation(owner, null);
    }

    /**
     * Replaces any earlier listener. The earlier owner stays observed, but its destruction no
     * longer clears the listener, because onDestroy compares against the newest owner.
     */
    public void startTracking(LifecycleOwner owner, LocationClientCallbacks callbacks) {
        LifecycleOwner lifecycleOwner = owner;
        Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        lifecycle.addObserver(this);

        listener = callbacks;
        listenerOwner = owner;
        checkLocationSettings();
    }

    /**
     * Returns the cache at once. When the cache is empty, the fetch only fills it for later calls,
     * so this call still returns null.
     */
    public Location getLastLocation() {
        if (lastLocation == null && PermissionUtil.isPermissionGranted(appContext, PermissionGroup.LOCATION)) {
            fusedClient.getLastLocation().addOnSuccessListener(location -> updateLastLocation((Location) location));
        }

        return lastLocation;
    }

    /**
     * With null callbacks, the current listener and owner are kept and only a fetch is done.
     */
    public void refreshLocation(LifecycleOwner owner, LocationClientCallbacks callbacks) {
        if (callbacks != null) {
            LifecycleOwner lifecycleOwner = owner;
            Lifecycle lifecycle = lifecycleOwner.getLifecycle();
            lifecycle.addObserver(this);
            listener = callbacks;
            listenerOwner = owner;
        }

        fetchLastLocation();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        LifecycleOwner lifecycleOwner = owner;
        Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        // Stops observing the destroyed owner's lifecycle, whichever owner it is.
        lifecycle.removeObserver(this);
        // The listener is cleared only when the owner that registered it is destroyed.
        if (owner == listenerOwner) {
            listener = null;
            listenerOwner = null;
        }
    }
}
