package com.brivitra.patientengagement.core.alerts;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * An alert the server holds for a patient (new results and the like), shown as badge counts.
 */
public interface IPEAlert {

    /**
     * The kinds of alert the SDK counts.
     */
    enum PEAlertType {
        ALERT_TYPE_NEW_INPATIENT_LAB,
        ALERT_TYPE_NEW_OUTPATIENT_LAB;

        /**
         * @return how many of the alerts are of one of the types
         */
        public static int getBadgeCountForAlertTypes(@Nullable List<?> alerts, @Nullable List<PEAlertType> types) {
            if (alerts == null || types == null) {
                return 0;
            }
            int count = 0;
            for (Object alert : alerts) {
                if (alert instanceof IPEAlert && types.contains(((IPEAlert) alert).getPEAlertType())) {
                    count++;
                }
            }
            return count;
        }

        /**
         * @return how many of the encounter's alerts are of one of the types
         */
        public static int getEncounterBadgeCountForAlertTypes(@Nullable List<?> encounterAlerts, @Nullable List<PEAlertType> types) {
            return getBadgeCountForAlertTypes(encounterAlerts, types);
        }
    }

    @Nullable
    PEAlertType getPEAlertType();
}
