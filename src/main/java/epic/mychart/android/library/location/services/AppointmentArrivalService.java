/*
 * Runs a sticky foreground service that watches appointments for the patient's arrival, using a
 * geofence with location updates, a Bluetooth beacon, or both, and hands each detected arrival to
 * AppointmentLocationManager. Each start command carries an encrypted appointment extra.
 * onStartCommand decodes it, enters the foreground, checks for an immediate arrival, registers the
 * geofence and beacon, and schedules a Timer to stop the service at the appointment's end time.
 * Geofence triggers and stop-monitoring requests come back as broadcasts to a receiver registered
 * in onCreate, while beacon hits arrive through the BeaconListener callback. The monitoring flag
 * and scheduledTime are shared with the timer task and stopIfNotNeeded, and together they decide
 * whether a start command stops the service.
 */
package epic.mychart.android.library.location.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.brivitra.patientengagement.bluetooth.BeaconListener;
import com.brivitra.patientengagement.bluetooth.BeaconScanner;
import com.brivitra.patientengagement.bluetooth.IBeacon;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.LocationMonitor;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.ArrivalNotificationFactory;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * initBluetooth registers the service as the scanner's listener, so onBeaconDetected receives
 * beacon hits while Bluetooth monitoring is active.
 */
public class AppointmentArrivalService extends Service implements BeaconListener{
    private static final String TAG = AppointmentArrivalService.class.getName();

    private FusedLocationProviderClient locationClient;
    private GeofencingClient geofencingClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    private Notification foregroundNotification;
    private TimerTask monitorTimerTask;
    private Timer taskTimer;
    /**
     * Epoch-millisecond end time that the stop task is scheduled for; zero means no stop is
     * scheduled. It is assigned only when a later end time arrives, so it never decreases while
     * the service lives.
     */
    private long scheduledTime;
    /**
     * Key of the latest appointment accepted by onStartCommand, used for the notification shown
     * just before stopping.
     */
    private String appointmentKey = "";
    /**
     * Atomic because the Timer thread reads the flag in the stop task while start commands set it
     * on the main thread.
     */
    private final AtomicBoolean monitoring = new AtomicBoolean(false);
    private MonitoredForArrivalAppointment bluetoothAppointment;

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null){
                return;
            }
            // Dispatches on the broadcast action; any action other than the two in the switch is
            // ignored.
            String action = BroadcastGlobalsKt.getBroadcastAction(intent);
            switch(action){
                case "epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_STOP_MONITORING_APPOINTMENT":
                    handleAppointmentIntent(context, intent);
                    break;
                case "epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_GEOFENCE_TRIGGERED":
                    handleGeofenceEvent(context, intent);
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven by start commands and broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        locationClient = LocationServices.a(this);
        // The callback only forwards to the base class; arrivals here come from geofence
        // broadcasts, not from these location results.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
            }
        };
        buildLocationRequest();

        // Registered here and unregistered in onDestroy, so broadcasts reach the service for its
        // whole lifetime.
        BroadcastManager.registerReceiver(this, actionReceiver, createBroadcastFilter());
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastManager.unregisterReceiver(this, actionReceiver);

        // Cancelling both the task and the Timer keeps the stop task from running after the
        // service is gone.
        if(monitorTimerTask != null){
            monitorTimerTask.cancel();
            monitorTimerTask = null;
        }
        if(taskTimer != null){
            taskTimer.cancel();
            taskTimer = null;
        }
        locationClient.removeLocationUpdates(locationCallback);
        // Listeners are cleared so the scanner no longer calls back into the destroyed service.
        BeaconScanner.clearListeners();

        foregroundNotification = null;
        bluetoothAppointment = null;
        geofencingClient = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Cleared first so that any early return before the foreground notification is posted
        // takes the branch of stopIfNotNeeded that enters the foreground before stopping.
        setMonitoring(false);

        // The service was restarted with a null intent
        if(intent == null) {
            return stopIfNotNeeded();
        }

        // Retrieve the appointment from the intents extra data
        String encryptedAppointment = intent.getStringExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT");
        MonitoredForArrivalAppointment arrivalAppointment;
        if(!TextHelper.isNullOrEmpty(encryptedAppointment)) {
            arrivalAppointment = new MonitoredForArrivalAppointment(encryptedAppointment);
        } else {
            arrivalAppointment = null;
        }

        // If we still don't have a valid appointment, stop the service.
        if(arrivalAppointment == null) {
            return stopIfNotNeeded();
        }

        // The notification is built once, from the first appointment's Bluetooth flag and key, and
        // later start commands reuse it.
        if(foregroundNotification == null) {
            foregroundNotification = ArrivalNotificationFactory.createArrivalNotification(AppointmentArrivalService.this, LocationUtil.isBluetoothMonitoringEnabled(arrivalAppointment), arrivalAppointment.getAppointmentKey());
        }
        // Every startForeground call in this class uses the same id, so each call replaces the one
        // foreground notification instead of adding another.
        startForegroundNotification(18420, foregroundNotification);

        setMonitoring(true);
        appointmentKey = arrivalAppointment.getAppointmentKey();

        boolean monitorLocation = LocationUtil.isLocationMonitoringEnabled(arrivalAppointment);
        boolean monitorBluetooth = LocationUtil.isBluetoothMonitoringEnabled(arrivalAppointment);
        // With neither kind enabled, monitoring is already true, so stopIfNotNeeded stops the
        // service directly when no stop task is scheduled.
        if(!monitorLocation && !monitorBluetooth) {
            return stopIfNotNeeded();
        }

        if (monitorLocation) {
            // If the user is already at the appointment's location, handle the arrival right away.
            if(arrivalAppointment.isAtLocation(LocationMonitor.getInstance(this).getLastLocation()) && arrivalAppointment.isWithinArrivalWindow()) {
                AppointmentLocationManager.getInstance().handleArrival(this, arrivalAppointment);
                return stopIfNotNeeded();
            }
            startLocationMonitoring(arrivalAppointment);
        }

        long apptEndDate = arrivalAppointment.getEndTime();
        // Example: with scheduledTime 0 and an end time of 1000, the task is scheduled at 1000. A
        // later appointment ending at 900 leaves it there, and one ending at 1200 moves it to
        // 1200. The service therefore runs until the latest end time it has seen.
        if(apptEndDate > scheduledTime){
            //Check if we need to schedule a task to stop monitoring.
            if(monitorTimerTask != null){
                monitorTimerTask.cancel();
            }

            monitorTimerTask = createArrivalTimerTask(arrivalAppointment.getAppointmentKey());
            // Each reschedule replaces the Timer, cancelling the old one along with its thread.
            if(taskTimer != null){
                taskTimer.cancel();
            }
            taskTimer = new Timer();
            // A Date already in the past makes the Timer run the task at once.
            taskTimer.schedule(monitorTimerTask, new Date(apptEndDate));
            scheduledTime = apptEndDate;
        }

        if(monitorBluetooth){
            initBluetooth();
            bluetoothAppointment = arrivalAppointment;
            IBeacon beacon = buildBluetoothRequest(arrivalAppointment);
            try {
                // Exceptions from registering the beacon are swallowed, so the command still
                // returns sticky with the stop task in place.
                BeaconScanner.registerBeacon(this, beacon);
            } catch (Exception e) {}
            bluetoothAppointment = null;
        }

        // Sticky lets the system restart the service after it is killed; that restart delivers a
        // null intent, which the first check handles.
        return Service.START_STICKY;
    }

    /**
     * Stop service if we are to stop or if we aren't currently monitoring
     */
    private int stopIfNotNeeded(){
        // A nonzero scheduledTime means a stop task is pending, so the service is left running for
        // the timer to stop. Because scheduledTime is only ever raised, no start command stops the
        // service early once a stop is scheduled.
        if(scheduledTime == 0){
            // Both branches stop the service. When not monitoring, this command has not yet
            // entered the foreground, so the service does that first with a notification built
            // without Bluetooth.
            if(monitoring.get()){
                stopSelf();
            }
            else{
                try{
                    startForegroundNotification(18420, ArrivalNotificationFactory.createArrivalNotification(this, false, appointmentKey));
                }
                catch(Exception ex){
                    // A failure to enter the foreground is only logged, and stopSelf still runs.
                    Log.e(TAG, "Unable to enter foreground before stopping", ex);
                }
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Runs on the Timer's own thread at the appointment end time and stops the service in either
     * branch.
     */
    private TimerTask createArrivalTimerTask(final String appointmentKey){
        return new TimerTask() {
            @Override
            public void run() {
                if(monitoring.get()) {
                    stopSelf();
                    locationClient.removeLocationUpdates(locationCallback);
                }else{
                    // As in stopIfNotNeeded, a service that is not monitoring enters the
                    // foreground before stopping, using the key captured when the task was
                    // created.
                    startForegroundNotification(18420, ArrivalNotificationFactory.createArrivalNotification(AppointmentArrivalService.this, false, appointmentKey));
                    stopSelf();
                }
            }
        };
    }

    /**
     * Start this service as a foreground service and set the notification.
     *
     * @param id           Unique identifier
     * @param notification The notification associated to this foreground service
     */
    private void startForegroundNotification(int id, Notification notification) {
        // The location foreground-service type exists from API 29 (Q); earlier versions use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        }
        else {
            startForeground(id, notification);
        }
    }

    /**
     * Runs when a geofence PendingIntent from createGeofenceIntent fires and the broadcast reaches
     * actionReceiver.
     */
    private void handleGeofenceEvent(Context context, Intent intent){
        if(intent == null){
            return;
        }

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if(geofencingEvent.e()){
            // The error code is mapped to a localized message and logged, and the event is then
            // dropped.
            String error = getGeofenceErrorMessage(this, geofencingEvent.b());
            Log.e(TAG, error);
            return;
        }

        // Only enter and dwell transitions count as an arrival; any other transition is ignored.
        int geofenceTransition = geofencingEvent.c();
        // Transition 1 is enter, 4 is dwell
        if(geofenceTransition == 1 ||
           geofenceTransition == 4){
            List<Geofence> triggeredGeofences = geofencingEvent.d();
            if(triggeredGeofences.size() > 0){
                // Only the first triggered geofence is used; further geofences in the same event
                // are ignored.
                Geofence triggeredGeofence = triggeredGeofences.get(0);
                MonitoredForArrivalAppointment arrivalAppointment = AppointmentArrivalMonitoringManager.getAppointmentByGeofenceId(this, triggeredGeofence.r(), true);
                AppointmentLocationManager.getInstance().handleArrival(context, arrivalAppointment);
            }
        }
    }

    /**
     * Each of the three listed codes gets its own message, and every other code gets the generic
     * message.
     */
    private static String getGeofenceErrorMessage(Context context, int errorCode){
        Resources resources = context.getResources();
        // Geofence status codes: 1000 not available, 1001 too many geofences, 1002 too many pending intents
        switch (errorCode) {
            case 1000:
                return resources.getString(R.string.wp_geofence_not_available_error);
            case 1001:
                return resources.getString(R.string.wp_geofence_too_many_fence_error);
            case 1002:
                return resources.getString(R.string.wp_geofence_too_many_pendingintent_error);
            default:
                return resources.getString(R.string.wp_geofence_generic_error);
        }
    }

    private void startLocationMonitoring(MonitoredForArrivalAppointment arrivalAppointment) {
        // The geofencing client is created lazily and shared with removeGeofences.
        if(geofencingClient == null){
            geofencingClient = LocationServices.b(this);
        }
        // When location is not available nothing is registered, yet onStartCommand still schedules
        // the stop task and returns sticky.
        if (LocationUtil.isLocationAvailable(this)) {
            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            builder.a(arrivalAppointment.getGeofence());
            // Initial trigger on both enter and dwell
            builder.setInitialTrigger(5);
            // A trigger comes back as a broadcast through the PendingIntent from
            // createGeofenceIntent and is handled in handleGeofenceEvent.
            geofencingClient.addGeofences(builder.b(), createGeofenceIntent(arrivalAppointment));
            try {
                // Looper.myLooper() is the looper of the calling thread, which is the main thread
                // when called from onStartCommand. Without location permission this call throws
                // SecurityException, which is caught so the service continues without location
                // updates.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
            catch (SecurityException e) {}
        }
    }


    /**
     * The beacon's unique id is the appointment's encrypted value, which onBeaconDetected turns
     * back into the appointment.
     */
    private IBeacon buildBluetoothRequest(MonitoredForArrivalAppointment arrivalAppointment) {
        String appointmentUniqueId = arrivalAppointment.getEncryptedValue();
        String proximityUuid = arrivalAppointment.getBeaconUuid();
        // An empty major or minor becomes null, and a value such as "12" becomes 12. A non-numeric
        // value makes Integer.parseInt throw NumberFormatException to the caller.
        final Integer major = TextHelper.isNullOrEmpty(arrivalAppointment.getBeaconMajor()) ? null : Integer.valueOf(Integer.parseInt(arrivalAppointment.getBeaconMajor()));
        final Integer minor = TextHelper.isNullOrEmpty(arrivalAppointment.getBeaconMinor()) ? null : Integer.valueOf(Integer.parseInt(arrivalAppointment.getBeaconMinor()));

        return new IBeacon(appointmentUniqueId, proximityUuid, major, minor);
    }

    private void buildLocationRequest(){
        locationRequest = LocationRequest.z();
        locationRequest.x0(10000);
        locationRequest.w0(5000);
        locationRequest.y0(100);   //HighAccuracy
    }

    /**
     * Handles the stop-monitoring broadcast; a missing or empty appointment extra is ignored.
     */
    private void handleAppointmentIntent(Context context, Intent intent){
        if(intent == null){
            return;
        }

        String encryptedAppointment = intent.getStringExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT");
        if(TextHelper.isNullOrEmpty(encryptedAppointment)) {
            return;
        }
        processAppointment(new MonitoredForArrivalAppointment(encryptedAppointment));
    }

    /**
     * Create a PendingIntent which when triggered causes a broadcast to be sent to this package. This allows data
     * from the appointment to be passed directly to the broadcast receiver which handles geofence triggers.
     *
     * @param arrivalAppointment The appointment to pass along to the receiver.
     * @return The PendingIntent used to initiate the broadcast.
     */
    private PendingIntent createGeofenceIntent(MonitoredForArrivalAppointment arrivalAppointment){
        final Intent intent = new Intent("epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_GEOFENCE_TRIGGERED");
        // Setting the package keeps the broadcast within this app, where actionReceiver picks it
        // up.
        intent.setPackage(getPackageName());
        intent.putExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT", arrivalAppointment.getEncryptedValue());
        // Request code 0 with UPDATE_CURRENT means every appointment shares one PendingIntent, and
        // the latest appointment's extras replace earlier ones. MUTABLE is required from API 31 so
        // the geofence event data can be added.
        return PendingIntent.getBroadcast(this, 0, intent, (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0) | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * These two actions must match the cases in actionReceiver; an action added in one place also
     * needs to be added in the other.
     */
    private IntentFilter createBroadcastFilter(){
        ArrayList<String> actions = new ArrayList<>();
        actions.add("epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_STOP_MONITORING_APPOINTMENT");
        actions.add("epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_GEOFENCE_TRIGGERED");
        return BroadcastGlobalsKt.createIntentFilter(actions);
    }

    /**
     * Called on every Bluetooth start command. Clearing first drops any listener added earlier
     * before this service is added.
     */
    private void initBluetooth(){
        BeaconScanner.clearListeners();
        BeaconScanner.addListener(this);
    }

    private void removeGeofences(MonitoredForArrivalAppointment updatedAppointment){
        if(geofencingClient == null){
            geofencingClient = LocationServices.b(this);
        }
        // Geofences are removed only when location permission is held; otherwise the removal is
        // skipped without notice.
        if (PermissionUtil.hasPermission(this, PermissionGroup.LOCATION)) {
            List<String> geofenceIds = new ArrayList<>();
            geofenceIds.add(updatedAppointment.getGeofenceId());
            geofencingClient.removeGeofences(geofenceIds);
        }
    }

    /**
     * Stops watching one appointment without stopping the service, which keeps running until the
     * timer task or another stop ends it.
     */
    private void processAppointment(MonitoredForArrivalAppointment updatedAppointment){
        // An appointment with both kinds enabled has its beacon unregistered and its geofence
        // removed.
        if (LocationUtil.isBluetoothMonitoringEnabled(updatedAppointment)) {
            IBeacon beacon = buildBluetoothRequest(updatedAppointment);
            try {
                BeaconScanner.unregisterBeacon(this, beacon);
            } catch (Exception e) {}
        }
        if(LocationUtil.isLocationMonitoringEnabled(updatedAppointment)) {
            removeGeofences(updatedAppointment);
        }

        //If this appointment's end time is the one the stop task was scheduled for and we are monitoring, leave the foreground state.
        if(updatedAppointment.getEndTime() == scheduledTime && monitoring.get()){
           // Passing true also removes the notification; the scheduled timer task still stops the
           // service.
           stopForeground(true);
        }
    }

    @Override
    public void onBeaconDetected(IBeacon beacon) {
        // The unique id is the encrypted appointment value set in buildBluetoothRequest; an empty
        // id is ignored.
        String appointmentUniqueId = beacon.getUniqueId();
        if(TextHelper.isNullOrEmpty(appointmentUniqueId)){
            return;
        }
        MonitoredForArrivalAppointment arrivalAppointment = new MonitoredForArrivalAppointment(appointmentUniqueId);
        AppointmentLocationManager.getInstance().handleArrival(this, arrivalAppointment);
    }

    /**
     * Writes the shared flag that stopIfNotNeeded and the timer task read to choose how they stop.
     */
    public void setMonitoring(boolean value){
        monitoring.set(value);
    }

}
