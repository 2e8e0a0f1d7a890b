// Keeps the on/off states of the debug tool tips (index 0: the web session tool) in the app's preferences.
package com.brivitra.patientengagement.core.utilities.tooltips;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

public final class ToolTipManager {

    static final int TOOL_COUNT = 1;
    private static final String PREFERENCES_NAME = "ToolTipManager.Preferences";
    private static final String KEY_TOOL_STATE = "ToolTipManager.ToolState.";

    private static final boolean[] s_toolStates = new boolean[TOOL_COUNT];

    private ToolTipManager() {
    }

    /** The current states, one per tool; a copy. */
    public static boolean[] getToolStates() {
        synchronized (s_toolStates) {
            return s_toolStates.clone();
        }
    }

    /** Reloads the states from the preferences, so a change made in the settings applies. */
    public static void refreshToolTips(@Nullable Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = getPreferences(context);
        synchronized (s_toolStates) {
            for (int i = 0; i < TOOL_COUNT; i++) {
                s_toolStates[i] = preferences.getBoolean(KEY_TOOL_STATE + i, false);
            }
        }
    }

    static void setToolState(Context context, int index, boolean isOn) {
        getPreferences(context).edit().putBoolean(KEY_TOOL_STATE + index, isOn).apply();
        synchronized (s_toolStates) {
            s_toolStates[index] = isOn;
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
