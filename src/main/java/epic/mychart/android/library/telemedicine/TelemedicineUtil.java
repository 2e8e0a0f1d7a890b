// Checks whether video visits (telemedicine) can be joined from this app and device.
package epic.mychart.android.library.telemedicine;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;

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
}
