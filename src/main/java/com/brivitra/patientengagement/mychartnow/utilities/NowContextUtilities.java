// Helpers that tell the MyChart Now screens an encounter's contexts were reloaded, so they recount badges.
package com.brivitra.patientengagement.mychartnow.utilities;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

public final class NowContextUtilities {

    private NowContextUtilities() {
    }

    /**
     * Called once the encounter contexts of the patient were reloaded for the current encounter.
     */
    public static void updateContexts(Context context, UserContext userContext, PatientContext patientContext, EncounterContext encounterContext) {
        if (context == null || userContext == null || patientContext == null || encounterContext == null) {
            return;
        }
        Intent intent = new Intent("com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED");
        intent.putExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT", encounterContext);
        BroadcastManager.sendBroadcast(context.getApplicationContext(), intent);
    }

    /**
     * Called once the bedside (hospital stay) context was rebuilt from freshly loaded MyChart Now info.
     */
    public static void updateBedsideContext(Context context, UserContext userContext, PatientContext patientContext, EncounterContext bedsideContext) {
        updateContexts(context, userContext, patientContext, bedsideContext);
    }
}
