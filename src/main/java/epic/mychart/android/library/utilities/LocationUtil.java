package epic.mychart.android.library.utilities;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;

import java.util.Date;
import java.util.List;

/**
 * A utility class designed to handle work related to appointment arrivals and locations
 */
public class LocationUtil {

    /**
     * Each status carries a fixed int, so code using getValue is unaffected by reordering the
     * constants.
     */
    public enum ArrivalFeatureStatus {
        /**
         * getArrivalFeatureStatus never returns FEATURE_UNKNOWN.
         */
        FEATURE_UNKNOWN(0),
        FEATURE_NOT_SETUP(1),
        FEATURE_DECLINED(2),
        FEATURE_USER_DISABLED(3),
        FEATURE_ENABLED(4);

        private int _value;
        ArrivalFeatureStatus(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    public static ArrivalFeatureStatus getArrivalFeatureStatus()
    {
        if (isArrivalFeatureEnabled())
        {
            return ArrivalFeatureStatus.FEATURE_ENABLED;
        }
        else if (isArrivalFeatureSetUp())
        {
            // A feature that is set up but disabled splits on whether the enabled key was ever
            // written. Never written means declined, and written false means the user turned it
            // off.
            boolean isDeclined;
            // The key pair is chosen by SDK level here and in every reader and writer below, so
            // all of them must switch at Q together or they will read different keys.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isDeclined = !SystemPreferences.contains(ActivityUtils.getArrivalEnabledKey());
            } else {
                isDeclined = !SystemPreferences.contains(ActivityUtils.getLegacyArrivalEnabledKey());
            }

            if (isDeclined)
            {
                return ArrivalFeatureStatus.FEATURE_DECLINED;
            }
            else
            {
                return ArrivalFeatureStatus.FEATURE_USER_DISABLED;
            }
        }
        else
        {
            return ArrivalFeatureStatus.FEATURE_NOT_SETUP;
        }

    }

    /**
     * Writing either value ends the declined state, because getArrivalFeatureStatus only checks
     * that the key exists.
     */
    public static void setAppointmentArrivalEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SystemPreferences.putBoolean(ActivityUtils.getArrivalEnabledKey(), enabled);
        } else {
            SystemPreferences.putBoolean(ActivityUtils.getLegacyArrivalEnabledKey(), enabled);
        }
    }

    public static boolean canShowArrivalNotifications(Context context)
    {
        // When the server has Bluetooth arrival off, this returns true without checking Bluetooth
        // or exact alarms.
        if (!WebServer.getCurrentServer().isBluetoothArrivalEnabled()) {
            return true;
        }

        // With Bluetooth arrival on, the Bluetooth permission, an enabled adapter and exact alarm
        // scheduling are all required.
        boolean canShowArrivalNotifications = PermissionUtil.hasPermission(context, PermissionGroup.BLUETOOTH)
                && isBluetoothEnabled(context);

        return canShowArrivalNotifications && canScheduleAlarms(context);
    }

    public enum LocationPermissionStatus {
        ALL_PREREQUISITE_MET,
        MISSING_MULTIPLE_LOCATION_PERMISSIONS,
        MISSING_BACKGROUND_LOCATION_PERMISSION,
        MISSING_PRECISE_LOCATION_PERMISSION, // Only for Android 12, api 31+
        MISSING_GENERAL_LOCATION_PERMISSION, // For Android 11, api 30 and lower
        MISSING_LOCATION_SERVICE
    }

    /**
     * Determines if the arrival feature should be listening for location changes in the background.
     *
     * This is true when the arrival feature is turned on in settings, all location prerequisites
     * are met and arrival notifications can be shown.
     *
     * @param context A context for the current context
     * @return Whether or not to listen for arrivals in the background
     */
    public static boolean isArrivalReady(Context context)
    {
        // A null context is treated as not ready rather than throwing.
        if (context == null)
        {
            return false;
        }

        // The checks short-circuit left to right, so the stored setting is read before any
        // permission or system service is queried.
        return isArrivalFeatureEnabled() &&
                hasAllLocationPrerequisites(context) &&
                canShowArrivalNotifications(context);
    }

    /**
     * Returns true if arrival feature is enabled in SharedPreferences. Else returns false.
     *
     * @return Whether the location feature has been enabled from the settings screen
     */
    public static boolean isArrivalFeatureEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return SystemPreferences.getBoolean(ActivityUtils.getArrivalEnabledKey(), false);
        } else {
            return SystemPreferences.getBoolean(ActivityUtils.getLegacyArrivalEnabledKey(), false);
        }
    }

    // Marks the arrival feature as set up
    public static void enableArrivalFeature() {
        // This writes the set-up key only. Enabling is a separate key, written by
        // setAppointmentArrivalEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SystemPreferences.putBoolean(ActivityUtils.getArrivalSetUpKey(), true);
        } else {
            SystemPreferences.putBoolean(ActivityUtils.getLegacyArrivalSetUpKey(), true);
        }

    }

    /**
     * Returns true if the arrival feature has been set up.
     *
     * @return Whether or not the arrival feature has been set up
     */
    public static boolean isArrivalFeatureSetUp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return SystemPreferences.getBoolean(ActivityUtils.getArrivalSetUpKey(), false);
        } else {
            return SystemPreferences.getBoolean(ActivityUtils.getLegacyArrivalSetUpKey(), false);
        }
    }

    /**
     * Checks that all location permissions and the location service are available and that
     * alarms can be scheduled.
     *
     * @param context A context to ask for permissions
     * @return Whether all location prerequisites are met
     */
    public static boolean hasAllLocationPrerequisites(Context context) {
        // Both the location status and exact-alarm scheduling must pass.
        return getLocationPermissionStatus(context) == LocationPermissionStatus.ALL_PREREQUISITE_MET && canScheduleAlarms(context);
    }

    public static boolean anyUserHasGeolocation() {
        // An empty patient list gives false. Every patient is checked against the current user.
        List<WPPatient> patients = WPPatient.getPatients();
        for (WPPatient patient : patients) {
            if (isArrivalAvailableForGroup(patient)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if the arrival feature is available for the given appointment.
     *
     * Based on
     * If the appointment has an address
     * If the appointment is allowed and eligible for an arrival
     * If the appointment is within the arrival window
     * If the appointment has coordinates or an arrival location
     *
     * @param appointment The appointment being evaluated
     * @return Whether the user should see the arrival-related parts of appointment
     */
    public static boolean isArrivalAvailable(Appointment appointment) {

        // An address is required
        if (StringUtils.isBlank(AppointmentDisplayManager.getDepartmentAddress(appointment))) {
            return false;
        }

        // No self arrivals for external appointments when Happy Together is available
        if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER) && appointment.getProvider().isExternalOrganization()) {
            return false;
        }


        // Server says arrivals are not allowed
        if (appointment.getArrivalAllowedStatus() == Appointment.ArrivalAllowedStatus.NO) {
            // A YES status skips the eligibility checks below; only UNKNOWN falls through to them.
            return false;
        }

        // When arrival allowed is unknown, the appointment itself must be eligible
        if (appointment.getArrivalAllowedStatus() == Appointment.ArrivalAllowedStatus.UNKNOWN && !isEligibleForArrival(appointment)) {
            return false;
        }

        // A null start date rejects the appointment here even when the server allows arrivals.
        if (!isWithinArrivalWindow(appointment)) {
            return false;
        }

        // at least one of these must be true
        boolean hasCoordinates = hasNonZeroCoordinates(appointment);
        // Coordinates of exactly (0, 0) count as missing, so such an appointment needs an arrival
        // location with a non-empty address.
        if (!hasCoordinates && !hasArrivalLocation(appointment)) {
            return false;
        }

        return true;
    }

    public static boolean isArrivalAvailableForGroup(WPPatient proxyPatient) {
        //Check for one of the possible security points for geolocation
        return hasAnyArrivalPermissionForPatient(proxyPatient, WPUser.getCurrentUser());
    }

    /**
     * Checks to see if a user is capable of entering an arrival
     *
     * @param patient           The WPPatient to check this user for
     * @param user              The user to check against
     * @return true if the user has the security points to do an arrival, otherwise false
     */
    public static boolean hasAnyArrivalPermissionForPatient(WPPatient patient, IPEUser user) {

        if (patient == null || user == null) {
            return false;
        }

        // This checks if the user is a proxy in a proxy account
        // @see {@link IPEUser#isRestrictedToProxySubjectAccess()} for more information
        if (user.isRestrictedToProxySubjectAccess()) {
            // A proxy restricted to subject access never gets arrivals, whatever security points
            // the patient has.
            return false;
        }

        // Both security points are needed for the patient; either alone is not enough.
        return WPUser.hasSecurityPointForPatient("GEOLOCATIONSELFARRIVAL", patient)
                && WPUser.hasSecurityPointForPatient("APPTREVIEW", patient);
    }

    /**
     * Performs the necessary checks to determine whether an appointment should receive arrival notifications.
     *
     * @param appointment The appointment being evaluated
     * @return Whether the appointment is eligible for an arrival
     */
    private static boolean isEligibleForArrival(Appointment appointment) {
        // Must not be canceled
        if (appointment.isCanceled()) {
            return false;
        }

        // Must not have been checked in
        if (appointment.getArrivalStatus() == Appointment.ArrivalStatus.CHECKEDIN) {
            return false;
        }

        // Arrival status must be the default one
        if (appointment.getArrivalStatus() != Appointment.ArrivalStatus.DEFAULT)  {
            return false;
        }

        // Only the default appointment type is supported
        if (appointment.getAppointmentType() != 0) {
            return false;
        }

        // Exclude auth-required appointments
        if (appointment.isAuthorizationRequired()) {
            return false;
        }

        // Exclude appointments marked as upcoming visits or procedures
        if (appointment.isUpcomingVisit() || appointment.isUpcomingProcedure()){
            return false;
        }

        return true;
    }

    /**
     * Determines if the appointment starts before the arrival window ends or is already within it.
     *
     * @param appointment The appointment being evaluated
     * @return Whether the appointment is within the arrival window
     */
    private static boolean isWithinArrivalWindow(Appointment appointment) {
        Date startDate = appointment.getStartDate();
        if (startDate == null) {
            return false;
        }

        Date arrivalWindowEndDate = AppointmentService.getFutureWindowEndDate();
        // Index 0 is used here, unlike the active index used in isMonitoredForArrival.
        MonitoredForArrivalAppointment monitoredAppointment = new MonitoredForArrivalAppointment(appointment, 0);
        // A start before the window end date is enough on its own. The monitored check also admits
        // an appointment already inside its window.
        return appointment.getStartDate().before(arrivalWindowEndDate) || monitoredAppointment.isInArrivalWindow();
    }

    /**
     * Determines if the MonitoredForArrivalAppointment has a non-empty LocationCoordinate model
     *
     * @param monitoredAppointment The MonitoredForArrivalAppointment being evaluated
     * @return Whether the appointment has non-zero location coordinates
     */
    public static boolean hasLocationCoordinates(MonitoredForArrivalAppointment monitoredAppointment) {
        // A coordinate needs an identifier and at least one non-zero axis, so (0, 12.5) counts but
        // (0, 0) does not.
        return monitoredAppointment.getLocationCoordinate() != null && monitoredAppointment.getLocationCoordinate().getIdentifier() != null &&
                (monitoredAppointment.getLocationCoordinate().getLatitude() != 0 ||
                        monitoredAppointment.getLocationCoordinate().getLongitude() != 0);
    }

    /**
     * Determines that the MonitoredForArrivalAppointment has an address
     *
     * @param monitoredAppointment The MonitoredForArrivalAppointment being evaluated
     * @return Whether the appointment has a street address
     */
    public static boolean hasAddress(MonitoredForArrivalAppointment monitoredAppointment) {
        return !TextHelper.isEmpty(monitoredAppointment.getStreetAddress());
    }

    /**
     * The user can only check into one location. This checks to see if the provided appointment is
     * the same as the one that is being monitored now by the location manager.
     *
     * @param appointment The appointment being evaluated
     * @param context     Context
     * @return Whether this appointment is the one currently being monitored by the location manager
     */
    public static boolean isMonitoredForArrival(Appointment appointment, Context context) {
        if (appointment.isCanceled()) {
            return false;
        }

        // Only one appointment is monitored at a time, so every other appointment returns false.
        MonitoredForArrivalAppointment monitoredAppointment = AppointmentArrivalMonitoringManager.getMonitoredAppointment(context);

        if (monitoredAppointment == null) {
            return false;
        }

        // The appointment is wrapped with the active user index so its fields compare in the same
        // form as the monitored record.
        MonitoredForArrivalAppointment tempMonitoredAppointment = new MonitoredForArrivalAppointment(appointment, WPUser.getActiveIndex());
        // CSN and start time must both match before location is compared.
        if (!monitoredAppointment.getCsn().equals(tempMonitoredAppointment.getCsn())) {
            return false;
        }

        if (!monitoredAppointment.getAppointmentStartTime().equals(tempMonitoredAppointment.getAppointmentStartTime())) {
            return false;
        }

        // When the monitored record has coordinates, they must match exactly as doubles, and the
        // address is not consulted.
        if (hasLocationCoordinates(monitoredAppointment)) {
            if (tempMonitoredAppointment.getLocationCoordinate() == null) {
                return false;
            }

            double monitoredLatitude = monitoredAppointment.getLocationCoordinate().getLatitude();
            double monitoredLongitude = monitoredAppointment.getLocationCoordinate().getLongitude();

            double appointmentLatitude = tempMonitoredAppointment.getLocationCoordinate().getLatitude();
            double appointmentLongitude = tempMonitoredAppointment.getLocationCoordinate().getLongitude();

            // same coordinates?
            if (monitoredLatitude != appointmentLatitude || monitoredLongitude != appointmentLongitude) {
                return false;
            }
        } else if (hasAddress(monitoredAppointment)) {
            String monitoredStreetAddress = monitoredAppointment.getStreetAddress();
            String appointmentStreetAddress = tempMonitoredAppointment.getStreetAddress();
            if (TextHelper.isEmpty(monitoredStreetAddress) || TextHelper.isEmpty(appointmentStreetAddress) || !monitoredStreetAddress.equalsIgnoreCase(appointmentStreetAddress)) {
                return false;
            }

            String monitoredCity = monitoredAppointment.getCity();
            String appointmentCity = tempMonitoredAppointment.getCity();
            // An empty monitored city matches any city and returns true, so the state is not
            // checked. A monitored city against an empty appointment city fails.
            if (TextHelper.isEmpty(monitoredCity) && TextHelper.isEmpty(appointmentCity)) {
                return true;
            } else if (!TextHelper.isEmpty(monitoredCity) && TextHelper.isEmpty(appointmentCity)) {
                return false;
            } else if (TextHelper.isEmpty(monitoredCity) && !TextHelper.isEmpty(appointmentCity)) {
                return true;
            } else if (!monitoredCity.equalsIgnoreCase(appointmentCity)) {
                return false;
            }

            String monitoredState = monitoredAppointment.getState();
            String appointmentState = tempMonitoredAppointment.getState();
            // The state follows the same rule. An empty monitored state matches anything, and a
            // monitored state against an empty one fails.
            if (TextHelper.isEmpty(monitoredState) && TextHelper.isEmpty(appointmentState)) {
                return true;
            } else if (!TextHelper.isEmpty(monitoredState) && TextHelper.isEmpty(appointmentState)) {
                return false;
            } else if (TextHelper.isEmpty(monitoredState) && !TextHelper.isEmpty(appointmentState)) {
                return true;
            }
            return monitoredState.equalsIgnoreCase(appointmentState);

        } else {
            // With neither coordinates nor a street address on the monitored record, nothing can
            // match.
            return false;
        }
        return true;
    }

    /**
     * Determines if the given context can schedule exact alarms
     * to monitor for arrivals.
     *
     * @param context Context
     * @return true if exact alarms can be scheduled.
     */
    public static boolean canScheduleAlarms(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12, exact alarms need the user's permission. Below that level they are
            // always allowed.
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            return alarmManager.canScheduleExactAlarms();
        } else {
            return true;
        }
    }

    public static boolean hasNonZeroCoordinates(Appointment appointment) {
        // shouldIgnoreCoordinates overrides any stored values, and (0, 0) counts as no
        // coordinates.
        if (appointment.shouldIgnoreCoordinates()) {
            return false;
        }

        if (appointment.getCoordinates() == null) {
            return false;
        }

        return appointment.getCoordinates().latitude != 0
                || appointment.getCoordinates().longitude != 0;
    }

    public static boolean hasArrivalLocation(Appointment appointment) {
        if (appointment.shouldIgnoreArrivalLocation()) {
            return false;
        }

        // An arrival location counts only with a non-empty address, and
        // shouldIgnoreArrivalLocation overrides it.
        return appointment.getArrivalLocation() != null && !TextHelper.isEmpty(appointment.getArrivalLocation().getAddress());
    }

    public static boolean isLocationEnabled(Context context) {
        return com.brivitra.patientengagement.core.utilities.LocationUtil.isLocationEnabled(context);
    }

    public static boolean hasLocationPermission(Context context) {
        return PermissionUtil.hasPermission(context, PermissionGroup.LOCATION);
    }

    public static boolean hasLocationCoordinates(Appointment appointment) {
        return hasNonZeroCoordinates(appointment);
    }

    public static boolean hasLocationAddress(Appointment appointment) {
        return !StringUtils.isBlank(AppointmentDisplayManager.getDepartmentAddress(appointment));
    }

    /**
     * Whether an installed map app can show the appointment's location.
     */
    public static boolean canNavigateTo(Appointment appointment, Context context) {
        return createNavigationIntent(appointment).resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * A geo: intent at the appointment's coordinates, or a search for its address when it has none.
     */
    private static Intent createNavigationIntent(Appointment appointment) {
        String query = hasLocationAddress(appointment) ? Uri.encode(AppointmentDisplayManager.getDepartmentAddress(appointment)) : "";
        String point = hasLocationCoordinates(appointment)
                ? appointment.getCoordinates().latitude + "," + appointment.getCoordinates().longitude : "0,0";
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + query));
    }

    public static LocationPermissionStatus getLocationPermissionStatus(Context context) {

        final boolean hasBackgroundLocation = PermissionUtil.hasPermission(context, PermissionGroup.BACKGROUND_LOCATION);
        final boolean hasLocation = PermissionUtil.hasPermission(context, PermissionGroup.LOCATION);

        // Order matters. Both permissions missing is reported before either alone, and a missing
        // background permission before a missing foreground one.
        if (!hasBackgroundLocation && !hasLocation) {
            return LocationPermissionStatus.MISSING_MULTIPLE_LOCATION_PERMISSIONS;
        }

        if (!hasBackgroundLocation) {
            return LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION;
        }

        // On Android 12 and above, a missing LOCATION permission is reported as missing precise
        // location.
        if (!hasLocation) {
            // If android 12 (api 31)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return LocationPermissionStatus.MISSING_PRECISE_LOCATION_PERMISSION;
            }

            return LocationPermissionStatus.MISSING_GENERAL_LOCATION_PERMISSION;
        }

        // Location services are checked last, only once both permissions are held.
        if (!com.brivitra.patientengagement.core.utilities.LocationUtil.isLocationEnabled(context)) {
            return LocationPermissionStatus.MISSING_LOCATION_SERVICE;
        }
        return LocationPermissionStatus.ALL_PREREQUISITE_MET;
    }

    /**
     * Checks whether this device can participate in Bluetooth. This implementation checks that the device
     * 1. has the necessary permissions for it, and 2. supports Bluetooth.
     *
     * @param context for checking permissions.
     */
    public static boolean isBluetoothAvailable(Context context) {
        // Permissions are checked before the adapter is fetched.
        final boolean hasBluetooth = com.brivitra.patientengagement.core.permissions.PermissionUtil.Companion.hasPermissions(context, PermissionGroup.BLUETOOTH_ALL);

        if(!hasBluetooth) {
            return false;
        }

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth.
        if (adapter == null){
            return false;
        }

        return true;
    }

    /**
     * Checks whether this device can participate in Bluetooth and if Bluetooth is enabled.
     *
     * @param context for checking permissions and Bluetooth status.
     */
    public static boolean isBluetoothEnabled(Context context) {
        final boolean hasBluetooth = com.brivitra.patientengagement.core.permissions.PermissionUtil.Companion.hasPermissions(context, PermissionGroup.BLUETOOTH_ALL);

        if(!hasBluetooth) {
            return false;
        }

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Unlike isBluetoothAvailable, this also requires the adapter to be switched on.
        if (adapter == null || !adapter.isEnabled()){
            return false;
        }

        return true;
    }

    /** Whether the appointment's arrival is detected by Bluetooth beacons. */
    public static boolean usesBluetoothCheckIn(Appointment appointment) {
        return AppointmentLocationManager.SelfArrivalMechanism.getApiValue(appointment.getSelfArrivalMechanism())
                == WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS;
    }

    /** Whether the appointment's arrival is detected by the device's location. */
    public static boolean usesLocationCheckIn(Appointment appointment) {
        return AppointmentLocationManager.SelfArrivalMechanism.getApiValue(appointment.getSelfArrivalMechanism())
                == WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION;
    }
}
