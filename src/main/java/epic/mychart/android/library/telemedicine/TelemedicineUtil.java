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
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.XmlUtils;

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

    /**
     * Told whether the provider of a video visit is ready, or that the check failed.
     */
    public interface ProviderStatusListener {
        void onError(WebServiceResult err);

        void onResponse(GetProviderStatusResponse response);
    }

    /**
     * Asks the server whether the visit's provider is ready to start; an unreadable answer counts as
     * a failed check.
     */
    public static void checkProviderStatus(Appointment appointment, ProviderStatusListener listener) {
        new CustomAsyncTask(new ResponseCallback<String>() {
            @Override
            public void onFailure(WebServiceResult error) {
                listener.onError(error);
            }

            @Override
            public void onSuccess(String response) {
                GetProviderStatusResponse status = XmlUtils.parseObject(response, "GetProviderStatusResponse",
                        GetProviderStatusResponse.class);
                if (status == null) {
                    listener.onError(null);
                } else {
                    listener.onResponse(status);
                }
            }
        }).getDefault("getProviderStatus", new String[]{appointment.getCsn()});
    }

    /**
     * Opens the video visit: the organization's custom feature named by launchInfo (the visit's FDI
     * id), for the appointment's organization, asking first when confirmBeforeLaunch is set and the
     * link leaves the app.
     */
    public static void launchVideoVisit(Appointment appointment, String launchInfo, Activity activity,
                                        boolean confirmBeforeLaunch) {
        if (activity == null || launchInfo == null || launchInfo.isEmpty()) {
            return;
        }
        CustomFeature.fromPackage(launchInfo, false).launchInternal(activity, null,
                appointment.getOrganizationInfo(), null, confirmBeforeLaunch);
    }

    /**
     * Opens the video visit straight away, without asking first.
     */
    public static void startTelemedicine(Appointment appointment, String launchInfo, Activity activity) {
        launchVideoVisit(appointment, launchInfo, activity, false);
    }
}
