// Checks whether video visits (telemedicine) can be joined from this app and device.
package epic.mychart.android.library.telemedicine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;

import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.WPUser;

public final class TelemedicineUtil {

    private TelemedicineUtil() {
    }

    /**
     * Whether this device can take part in a video visit: it needs a camera.
     */
    public static boolean isTelemedicineSupported() {
        Context context = MyChartManager.applicationContext;
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Whether video visits with other organizations are turned on: the server offers cross-organization
     * telehealth and the device can join.
     */
    public static boolean isTelemedicineEnabled() {
        return WPUser.isServiceAvailable(EpicServicesAvailable2018.XORG_TELEHEALTH) && isTelemedicineSupported();
    }

    /**
     * Hands the callback the intent that opens the video visit's appointment details, where the visit
     * is joined; without access to the details (or an activity) the callback is told it failed.
     */
    public static void requestVisitIntent(PatientContext patientContext, Activity activity, Appointment appointment,
                                          VisitIntentCallback callback) {
        Intent intent = activity == null ? null : FutureAppointmentFragment.createIntentFor(activity, appointment);
        if (intent == null) {
            callback.onVisitIntentFailed();
        } else {
            callback.onVisitIntent(intent);
        }
    }
}
