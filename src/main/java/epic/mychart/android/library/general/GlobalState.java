package epic.mychart.android.library.general;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;

/**
 * The signed-in account as settings kept per account see it: the user, and the person whose
 * record is open (the "organization" account the user acts in).
 */
public final class GlobalState {

    private GlobalState() {
    }

    @Nullable
    public static MyChartUser getCurrentUser() {
        return WPUser.getCurrentUser();
    }

    @Nullable
    public static MyChartPerson getCurrentOrganization() {
        return WPUser.getCurrentPerson();
    }
}
