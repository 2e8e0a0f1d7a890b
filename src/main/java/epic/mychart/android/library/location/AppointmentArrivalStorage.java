/*
 * Stores appointments being watched for arrival, and per-identifier arrival event trackers, in two
 * private SharedPreferences files reached through one shared instance. Appointments are kept under
 * the appointment's own storage key as its storage string, and are rebuilt with the string
 * constructor when read. Trackers are kept under a hash of the identifier. getEventTracker
 * decrypts the stored tracker string and parses it as JSON, but saveEventTracker writes the string
 * it is given unchanged, so a tracker reads back only when that string decrypts to tracker JSON.
 * drainAppointments is the only read that also empties the store.
 */
package epic.mychart.android.library.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivitra.patientengagement.core.utilities.EncryptionUtil;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.location.models.AppointmentArrivalEventTracker;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AppointmentArrivalStorage {
    private static final AppointmentArrivalStorage instance = new AppointmentArrivalStorage();
    private final String storePreferencesName = "epic.mychart.android.library.location.AppointmentArrivalStore";
    private final String trackerPreferencesName = "epic.mychart.android.library.location.AppointmentArrivalTracker";

    public static AppointmentArrivalStorage getInstance() {
        return instance;
    }

    /**
     * Shared by getAppointments and drainAppointments. It walks every key in the appointment store
     * and rebuilds each non-empty stored string into an appointment, returning an empty list when
     * the store is empty. With removeFromStorage set, each key is removed and applied as it is
     * visited, including keys whose value was empty and so added nothing to the result.
     */
    private List readAppointments(Context context, boolean removeFromStorage) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(storePreferencesName, Context.MODE_PRIVATE);
        Set<String> appointmentKeys = preferences.getAll().keySet();
        List results = new ArrayList();
        SharedPreferences.Editor editor = preferences.edit();

        for(String key : appointmentKeys) {
            if (preferences.contains(key)) {
                String storedValue = preferences.getString(key, null);
                if (!TextHelper.isEmpty(storedValue)) {
                    results.add(new MonitoredForArrivalAppointment(storedValue));
                }

                if (removeFromStorage) {
                    editor.remove(key);
                    editor.apply();
                }
            }
        }

        return results;
    }

    /**
     * Returns null for a blank identifier. It returns a new empty tracker when nothing is stored
     * or when decrypting or parsing the stored value throws.
     */
    public AppointmentArrivalEventTracker getEventTracker(Context context, String identifier) {
        if (StringUtils.isBlank(identifier)) {
            return null;
        }

        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(trackerPreferencesName, Context.MODE_PRIVATE);
        // Trackers are stored under a hashed form of the identifier
        String key = EncryptionUtil.hash(identifier, EncryptionUtil.HASH_ALGORITHM);

        if (!preferences.contains(key)) {
            return new AppointmentArrivalEventTracker();
        }

        String storedValue = preferences.getString(key, "");
        AppointmentArrivalEventTracker tracker;

        try {
            String encodedTrackerData = EncryptionUtil.decrypt(storedValue);
            tracker = GsonUtil.createGson().fromJson(encodedTrackerData, AppointmentArrivalEventTracker.class);
        } catch (Exception e) {
            return new AppointmentArrivalEventTracker();
        }

        return tracker;
    }

    /**
     * Looks up one appointment in the store. Pass isHashed as true when identifier is already the
     * stored key; otherwise it is hashed with EncryptionUtil.HASH_ALGORITHM first. Returns null
     * when the key is absent or its value is empty.
     */
    public MonitoredForArrivalAppointment getAppointment(Context context, String identifier, boolean isHashed) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(storePreferencesName, Context.MODE_PRIVATE);
        String keyString = identifier;
        if (!isHashed) {
            keyString = EncryptionUtil.hash(identifier, EncryptionUtil.HASH_ALGORITHM);
        }

        if (!preferences.contains(keyString)) {
            return null;
        }

        String storedValue = preferences.getString(keyString, null);
        if (!TextHelper.isEmpty(storedValue)) {
            return new MonitoredForArrivalAppointment(storedValue);
        }

        return null;
    }

    public List getAppointments(Context context) {
        return readAppointments(context, false);
    }

    /**
     * Deletes the entry under the appointment's storage key; an absent key leaves the store
     * unchanged.
     */
    void removeAppointment(Context context, MonitoredForArrivalAppointment appointment) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(storePreferencesName, Context.MODE_PRIVATE);
        String appointmentKey = appointment.getStorageKey();
        SharedPreferences.Editor editor = preferences.edit();

        if (preferences.contains(appointmentKey)) {
            editor.remove(appointmentKey);
        }

        editor.apply();
    }

    /**
     * A blank identifier is ignored. Otherwise the string is written under the hashed identifier,
     * replacing any earlier tracker saved for the same identifier.
     */
    public void saveEventTracker(Context context, String identifier, String trackerString) {
        if (StringUtils.isBlank(identifier)) {
            return;
        }

        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(trackerPreferencesName, Context.MODE_PRIVATE);
        String key = EncryptionUtil.hash(identifier, EncryptionUtil.HASH_ALGORITHM);
        SharedPreferences.Editor editor = preferences.edit();

        if (preferences.contains(key)) {
            editor.remove(key);
        }

        editor.putString(key, trackerString);
        editor.apply();
    }

    /**
     * Same as getAppointments, but it removes every entry it reads, so a second call with no saves
     * in between returns an empty list.
     */
    public List drainAppointments(Context context) {
        return readAppointments(context, true);
    }

    /**
     * Writes under the appointment's storage key, so saving an appointment whose key is already
     * stored replaces the earlier entry rather than adding a second one.
     */
    public void saveAppointment(Context context, MonitoredForArrivalAppointment appointment) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences(storePreferencesName, Context.MODE_PRIVATE);
        String appointmentKey = appointment.getStorageKey();
        SharedPreferences.Editor editor = preferences.edit();

        if (preferences.contains(appointmentKey)) {
            editor.remove(appointmentKey);
        }

        editor.putString(appointmentKey, appointment.toStorageString());
        editor.apply();
    }
}
