package epic.mychart.android.library.api.classes;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;

/**
 * The public API of the people the signed-in user can act for, and of whose record is open.
 */
public final class WPAPIPersonManager {

    private WPAPIPersonManager() {
    }

    /** @return the person whose record is open, or null when nobody is signed in. */
    @Nullable
    public static IWPPerson getCurrentPerson() {
        WPUser user = WPUser.getCurrentUser();
        if (user == null) {
            return null;
        }
        WPPatient patient = user.getActivePatient();
        return patient != null ? patient : user;
    }

    /** @return the patients the user can open (the user's own record first), or null when nobody is signed in. */
    @Nullable
    public static List<IWPPerson> getPersonList() {
        WPUser user = WPUser.getCurrentUser();
        if (user == null) {
            return null;
        }
        return new ArrayList<>(user.getPatientList());
    }

    /** Opens the record of the given person, if the user can act for them. */
    public static void setCurrentPerson(Context context, IWPPerson person) {
        WPUser user = WPUser.getCurrentUser();
        if (user == null || person == null) {
            return;
        }
        int index = user.getPatientList().indexOf(person.asPatient());
        if (index >= 0) {
            user.switchPatient(context, index);
        }
    }
}
