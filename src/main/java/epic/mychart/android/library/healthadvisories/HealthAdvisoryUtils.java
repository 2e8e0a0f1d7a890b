/*
 * Decides whether the mark-complete action is offered. getAvailableAction returns
 * MARK_COMPLETE_AVAILABLE only when the user holds the HMMARKASCOMPLETE security point, the
 * MARK_HMTOPIC_COMPLETE feature is on, the advisory's update info allows completion with no update
 * pending, and the advisory itself is eligible.
 */
package epic.mychart.android.library.healthadvisories;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.general.WPUser;

public class HealthAdvisoryUtils
{

    static HealthAdvisoryActions getAvailableAction(@NonNull HealthAdvisory advisory)
    {
        // The checks run left to right; getUpdateInfo is dereferenced unchecked, so it must not be
        // null once the first two checks pass.
        if (hasMarkCompletePermission() && isMarkCompleteSupported() && advisory.getUpdateInfo().getCanMarkAsComplete() && !advisory.getUpdateInfo().isUpdatePending() && advisory.isMarkCompleteEligible())
        {
            return HealthAdvisoryActions.MARK_COMPLETE_AVAILABLE;
        }
        return HealthAdvisoryActions.NO_ACTION_AVAILABLE;
    }

    static boolean isMarkCompleteSupported()
    {
        return WPUser.hasFeature(EpicServicesAvailable2017.MARK_HMTOPIC_COMPLETE);
    }

    static boolean hasMarkCompletePermission()
    {
        return MyChartPerson.hasSecurityPoint("HMMARKASCOMPLETE", WPUser.getCurrentPerson());
    }

    enum HealthAdvisoryActions
    {
        MARK_COMPLETE_AVAILABLE,
        NO_ACTION_AVAILABLE
    }
}
