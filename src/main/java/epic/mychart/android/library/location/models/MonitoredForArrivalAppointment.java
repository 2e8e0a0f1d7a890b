/*
 * Holds the facts arrival monitoring needs about one appointment and carries them in and out of
 * storage. An instance is built either from a live Appointment, taking the current server's org ID
 * and a patient index, or by restoring a stored string or JSON object. toJson and readJson share
 * the KEY_ constants. toStorageString encrypts that JSON, and the String constructor reverses it.
 * getStorageKey hashes the CSN, so an appointment's stored entry is located by its CSN alone.
 * Patient lookup and the self-arrival enum are resolved on each call rather than stored.
 */
package epic.mychart.android.library.location.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.EncryptionUtil;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * An appointment watched for the patient's arrival: the few facts the arrival monitoring needs
 * (CSN, patient, times, place), kept in the arrival store as an encrypted JSON string.
 */
public class MonitoredForArrivalAppointment implements IWPAppointment {

    /**
     * These keys are the stored format. toJson and readJson must use the same names, and renaming
     * one makes entries already saved read back as absent or default.
     */
    private static final String KEY_CSN = "csn";
    private static final String KEY_ORG_ID = "orgId";
    private static final String KEY_PATIENT_INDEX = "patientIndex";
    private static final String KEY_START = "start";
    private static final String KEY_WINDOW_START = "windowStart";
    private static final String KEY_WINDOW_END = "windowEnd";
    private static final String KEY_MECHANISM = "selfArrivalMechanism";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_STREET = "street";
    private static final String KEY_CITY = "city";
    private static final String KEY_STATE = "state";

    private String csn;
    private String orgID;
    /**
     * Index into the current user's patients, used by getPatient. It is 0 when restored without
     * one.
     */
    private int patientIndex;
    private Date appointmentStartTime;
    private Date arrivalWindowStart;
    private Date arrivalWindowEnd;
    /**
     * Kept as the raw int from Appointment or the JSON. getSelfArrivalMechanism maps it to the API
     * enum on each call.
     */
    private int selfArrivalMechanism;
    /**
     * Null when the appointment had no coordinates. In that case neither latitude nor longitude is
     * written.
     */
    private LocationCoordinate locationCoordinate;
    /**
     * Street, city and state are only filled by readJson. An instance built from an Appointment
     * leaves them null.
     */
    private String streetAddress;
    private String city;
    private String state;

    /** The place of an appointment: the region's identifier and its centre. */
    public static class LocationCoordinate {
        /**
         * Both creation sites pass the appointment's CSN here, so the coordinate carries the same
         * identifier as its appointment.
         */
        private final String identifier;
        private final double latitude;
        private final double longitude;

        public LocationCoordinate(String identifier, double latitude, double longitude) {
            this.identifier = identifier;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public String getIdentifier() {
            return identifier;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public MonitoredForArrivalAppointment(@NonNull Appointment appointment, int patientIndex) {
        this.csn = appointment.getCsn();
        WebServer server = WebServer.getCurrentServer();
        // Without a current server, orgID stays null. Android's JSONObject.put with null removes
        // the key, so no orgId is written and it reads back as null.
        this.orgID = server != null ? server.getOrgId() : null;
        this.patientIndex = patientIndex;
        this.appointmentStartTime = appointment.getStartDate();
        this.arrivalWindowStart = appointment.getArrivalWindowStart();
        this.arrivalWindowEnd = appointment.getArrivalWindowEnd();
        this.selfArrivalMechanism = appointment.getSelfArrivalMechanism();
        LatLng coordinates = appointment.getCoordinates();
        // No LatLng means no coordinate at all, rather than one at 0,0.
        if (coordinates != null) {
            this.locationCoordinate = new LocationCoordinate(csn, coordinates.latitude, coordinates.longitude);
        }
    }

    /**
     * @param storedValue the encrypted string from {@link #toStorageString()}; a value that is no
     *                    such string is taken as the appointment's CSN alone
     */
    public MonitoredForArrivalAppointment(String storedValue) {
        // A decrypt that returns null or throws leaves json null, and so does a decrypted value
        // that is not JSON, because the catch also covers JSONException.
        JSONObject json = null;
        try {
            String decrypted = EncryptionUtil.decrypt(storedValue);
            if (decrypted != null) {
                json = new JSONObject(decrypted);
            }
        } catch (Exception e) {
            json = null;
        }
        if (json == null) {
            // Fallback: the raw value becomes the CSN. All other fields keep their defaults:
            // patient index 0, null dates (so isInArrivalWindow is false) and mechanism 0.
            this.csn = storedValue;
            return;
        }
        readJson(json);
    }

    public MonitoredForArrivalAppointment(JSONObject json) {
        readJson(json);
    }

    public static MonitoredForArrivalAppointment fromAppointment(Appointment appointment) {
        // Captures the active patient index at the moment of the call, not when the appointment is
        // later read.
        return new MonitoredForArrivalAppointment(appointment, WPUser.getActiveIndex());
    }

    private void readJson(JSONObject json) {
        // Absent keys come back as null. That includes a null CSN or org ID, because toJson's put
        // of null omits the key.
        csn = json.optString(KEY_CSN, null);
        orgID = json.optString(KEY_ORG_ID, null);
        patientIndex = json.optInt(KEY_PATIENT_INDEX, 0);
        appointmentStartTime = readDate(json, KEY_START);
        arrivalWindowStart = readDate(json, KEY_WINDOW_START);
        arrivalWindowEnd = readDate(json, KEY_WINDOW_END);
        selfArrivalMechanism = json.optInt(KEY_MECHANISM, 0);
        // Both coordinates must be present, or no coordinate is made.
        if (json.has(KEY_LATITUDE) && json.has(KEY_LONGITUDE)) {
            locationCoordinate = new LocationCoordinate(csn, json.optDouble(KEY_LATITUDE), json.optDouble(KEY_LONGITUDE));
        }
        streetAddress = json.optString(KEY_STREET, null);
        city = json.optString(KEY_CITY, null);
        state = json.optString(KEY_STATE, null);
    }

    @Nullable
    private static Date readDate(JSONObject json, String key) {
        // Dates are read as epoch milliseconds, matching getTime in toJson. A missing key yields
        // null, not the epoch.
        return json.has(key) ? new Date(json.optLong(key)) : null;
    }

    /**
     * Mirror of readJson. Null dates and coordinates are skipped rather than written, so they read
     * back as null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_CSN, csn);
            json.put(KEY_ORG_ID, orgID);
            json.put(KEY_PATIENT_INDEX, patientIndex);
            if (appointmentStartTime != null) {
                json.put(KEY_START, appointmentStartTime.getTime());
            }
            if (arrivalWindowStart != null) {
                json.put(KEY_WINDOW_START, arrivalWindowStart.getTime());
            }
            if (arrivalWindowEnd != null) {
                json.put(KEY_WINDOW_END, arrivalWindowEnd.getTime());
            }
            json.put(KEY_MECHANISM, selfArrivalMechanism);
            if (locationCoordinate != null) {
                json.put(KEY_LATITUDE, locationCoordinate.getLatitude());
                json.put(KEY_LONGITUDE, locationCoordinate.getLongitude());
            }
            json.put(KEY_STREET, streetAddress);
            json.put(KEY_CITY, city);
            json.put(KEY_STATE, state);
        } catch (JSONException e) {
            // only non-finite numbers fail, and none are put
        }
        return json;
    }

    /** The encrypted form kept in the arrival store. */
    public String toStorageString() {
        // Pairs with the String constructor, which decrypts this and parses the JSON.
        return EncryptionUtil.encrypt(toJson().toString());
    }

    /** The key of this appointment in the arrival store: its hashed CSN. */
    public String getStorageKey() {
        // Derived from the CSN only, so two instances with the same CSN map to the same store key
        // whatever their other fields hold.
        return EncryptionUtil.hash(csn, EncryptionUtil.HASH_ALGORITHM);
    }

    /** Whether now lies within the appointment's arrival window. */
    public boolean isInArrivalWindow() {
        // Without both bounds, the appointment is never in its window.
        if (arrivalWindowStart == null || arrivalWindowEnd == null) {
            return false;
        }
        Date now = new Date();
        // Both bounds are inclusive: a now equal to the window start or end counts as inside.
        return !now.before(arrivalWindowStart) && !now.after(arrivalWindowEnd);
    }

    @Override
    public String getCsn() {
        return csn;
    }

    /** The organization whose server the appointment came from. */
    public String getOrgID() {
        return orgID;
    }

    public int getPatientIndex() {
        return patientIndex;
    }

    @Override
    public IWPPatient getPatient() {
        WPUser user = WPUser.getCurrentUser();
        // Resolved live from the current user by index. It is null when no user is signed in.
        return user != null ? user.getPatientAt(patientIndex) : null;
    }

    @Override
    public Date getAppointmentStartTime() {
        return appointmentStartTime;
    }

    @Override
    public Date getDisplayTime() {
        // The display time is the appointment start time itself.
        return appointmentStartTime;
    }

    @Override
    public Date getArrivalWindowStartTime() {
        return arrivalWindowStart;
    }

    public Date getArrivalWindowEndTime() {
        return arrivalWindowEnd;
    }

    @Override
    public WPAPIAppointmentSelfArrivalMechanism getSelfArrivalMechanism() {
        // Maps the stored int to the API enum through AppointmentLocationManager's mapping.
        return AppointmentLocationManager.SelfArrivalMechanism.getApiValue(selfArrivalMechanism);
    }

    public LocationCoordinate getLocationCoordinate() {
        return locationCoordinate;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }
}
