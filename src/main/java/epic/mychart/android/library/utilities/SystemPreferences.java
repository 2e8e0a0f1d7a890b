package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.GlobalState;

import java.util.HashSet;
import java.util.Set;

/**
 * A class intended to be used for system preferences which need to persist across launches.
 */
public final class SystemPreferences {

    /**
     * SystemPreferences is a utility class with static methods and cannot be instantiated
     */
    private SystemPreferences() {}

    /**
     * Every getter and setter depends on initialize having been called; several of them
     * dereference the preferences without a null check.
     */
    private static boolean initialized = false;
    private static SharedPreferences preferences;
    private static SharedPreferences defaultPreferences;

    /**
     * Initializes the preferences in this class
     * @param context the context that we will be reading from/storing to
     */
    public static void initialize(Context context) {
        // Repeated calls are ignored, so the first context passed decides which preference files
        // are used.
        if (!initialized) {
            defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
            initialized = true;
        }
    }

    /**
     * Retrieves a boolean preference with the given key. If `name` does not exist, the default
     * value `defValue` is returned.
     *
     * @param name    The name of the preference to retrieve.
     * @param defValue Value to return if this preference does not exist.
     * @return Returns the preference value if it exists, or defValue..
     */
    public static boolean getBoolean(String name, boolean defValue) {
        if (preferences == null) {
            return defValue;
        }
        return preferences.getBoolean(name, defValue);
    }

    /**
     * Retrieves a boolean preference with the given key.
     * @param name  The name of the preference to retrieve.
     * @return Returns the preference value if it exists. Returns false if this preference does not exist.
     *         If this preference has not been initialized, this returns false.
     */
    public static boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    /**
     * Retrieves a String preference with the given key. If `name` does not exist, the default
     * value `defValue` is returned.
     *
     * @param name    The name of the preference to retrieve.
     * @param defValue Value to return if this preference does not exist.
     * @return Returns the preference value if it exists, or defValue.
     */
    public static String getString(String name, String defValue) {
        // Before initialization this returns "" rather than defValue, unlike getBoolean.
        if (initialized) {
            return preferences.getString(name, defValue);
        }
        return "";
    }

    /**
     * Retrieves an int preference with the given key.
     * @param name The name of the perference to load.
     * @param defValue Value to return if the perference does not exist.
     * @return Returns the preference value if it exists, or defValue.
     */
    public static int getInt(String name, int defValue) {
        return preferences.getInt(name, defValue);
    }

    /**
     * Retrieves a long preference with the given key.
     *
     * @param name    The name of the preference to retrieve.
     * @param defValue Value to return if this preference does not exist.
     * @return Returns the preference value if it exists, or defValue.
     */
    public static long getLong(String name, long defValue) {
        return preferences.getLong(name, defValue);
    }

    /**
     * Retrieves a StringSet preference with the given key.
     *
     * @param name The name of the preference to retrieve.
     * @return Returns a copy of the preference value if it exists, or an empty set
     */
    @SuppressWarnings("unchecked")
    public static HashSet<String> getStringSet(String name) {
        // The returned set is always a new copy, because the set returned by SharedPreferences
        // must not be modified.
        Set<String> set = preferences.getStringSet(name, new HashSet<String>());
        if (set instanceof HashSet) {
            return (HashSet)new HashSet<>(set);
        } else {
            return new HashSet<>();
        }
    }

    /**
     * Stores the given boolean preference.
     * @param name  The key corresponding to this preference.
     * @param value Value of the boolean preference to store.
     */
    public static void putBoolean(String name, boolean value) {
        if (preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(name, value);
        // commit writes synchronously, unlike putString and putInt, which use apply.
        editor.commit();
    }

    /**
     * Stores the given String preference.
     * @param name  The key corresponding to the preference.
     * @param value Value of the String preference to store.
     */
    public static void putString(String name, String value) {
        if (preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * Stores the given int preference
     * @param name The key corresponding to the preference.
     * @param value The value of the int preference to store.
     */
    public static void putInt(String name, int value) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(name, value);
        editor.apply();
    }

    /**
     * Stores the given int preference, and uses the synchronous operation for writing preference
     * @param name The key corresponding to the preference.
     * @param value The value of the int preference to store.
     */
    public static void putIntSync(String name, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    /**
     * Stores the given long preference
     * @param name The key corresponding to the preference.
     * @param value The value of the long preference to store.
     */
    public static void putLong(String name, long value) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong(name, value);
        editor.apply();
    }

    /**
     * Stores the given StringSet preference.
     * @param name The key corresponding to the preference.
     * @param values The values to set the preference set to.
     */
    public static void putStringSet(String name, Set values) {
        SharedPreferences.Editor editor = preferences.edit();
        // commit writes synchronously, and the set is stored as given, so the caller should not
        // modify it afterwards.
        editor.putStringSet(name, values).commit();
    }

    /**
     * Removes a preference with key `name`.
     * @param name Key corresponding to the preference that we are removing.
     */
    public static void remove(String name) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(name);
        editor.apply();
    }

    /**
     * The value is returned so a caller can store it and use it in a single expression.
     */
    public static boolean putDefaultBoolean(String name, boolean value) {
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putBoolean(name, value);
        editor.apply();

        return value;
    }

    public static String putDefaultString(String name, String value) {
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putString(name, value);
        editor.apply();

        return value;
    }

    public static boolean getDefaultBoolean(String name) {
        if(defaultPreferences == null) {
            return false;
        }
        return defaultPreferences.getBoolean(name, false);
    }

    public static String getDefaultString(String name) {
        return defaultPreferences.getString(name, "");
    }

    public static boolean contains(String name) {
        return preferences.contains(name);
    }

    public static String getAccountPrefix() {
        String userId = GlobalState.getCurrentUser().accountId;
        String orgId = GlobalState.getCurrentOrganization().accountId;
        // The format is prefix^userId^orgId^, for example "P^12^7^"; it throws if there is no
        // current user or organization.
        return CustomStrings.getKeyPrefix() + "^" + userId + "^" + orgId + "^";
    }
}
