package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ActivityUtils;

public final class PatientNameUtil {
    private PatientNameUtil() { }

    /**
     * Gets the refusal name text, built from the nickname (when useNickname is true) or else the
     * legal name with the full name as fallback, together with the patient's display name.
     */
    public static String getRefusalName(Context context, WPPatient wpPatient, boolean useNickname) {
        if (!wpPatient.hasServiceAreas()) {
            return "";
        }
        String name;
        if (useNickname) {
            name = wpPatient.getNickname();
        } else {
            name = StringUtils.isBlank(wpPatient.getLegalName()) ? wpPatient.getFullname() : wpPatient.getLegalName();
        }
        return context.getString(R.string.wp_patient_refusal_name, name, ActivityUtils.getPatientDisplayName(context, wpPatient));
    }

    public static String getLegalOrFullName(WPPatient wpPatient) {
        String name = wpPatient.getLegalName();
        return StringUtils.isBlank(name) ? wpPatient.getFullname() : name;
    }
}
