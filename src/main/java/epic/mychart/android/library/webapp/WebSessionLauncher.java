/*
 * Moves the shared web session onto the current user and a chosen patient, or reports which
 * patient it is on. Each launch method does nothing for a null context. With a user context, it
 * builds a patient context from the current user and the patient at the given index, then calls
 * WebSessionManager. The three launchers call different WebSessionManager methods (switch,
 * synchronize, update). Only launchWebSession ends the session when there is no user context.
 */
package epic.mychart.android.library.webapp;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.GlobalFunctionsKt;

import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;

public final class WebSessionLauncher {

    private WebSessionLauncher() {}

    public static final WebSessionLauncher instance = new WebSessionLauncher();

    /**
     * Returns -100 when no user context exists, otherwise the current patient's index, or -1 when
     * there is no WPPatient in the current patient context.
     */
    public static final int getCurrentPatientIndex() {
        // -100 means there is no user context at all; -1 means a user context exists but its
        // patient is not a WPPatient or is missing.
        int UNKNOWN_PATIENT_INDEX = -100;
        int NON_PROXY_PATIENT_INDEX = -1;
        // The condition is true exactly when ifTrue returns non-null, which is what decides between
        // the two branches below.
        if (GlobalFunctionsKt.takeIfTrue(WebSessionManager.Companion.getCurrentUserContext() != null) != null) {
            PatientContext currentContext = WebSessionManager.Companion.getCurrentPatientContext();
            IPEPatient patient = currentContext != null ? currentContext.getPatient() : null;
            // Patients of any other IPEPatient type are treated like no patient and give -1.
            WPPatient currentPatient = patient instanceof WPPatient ? (WPPatient) patient : null;
            if (currentPatient == null) {
                return NON_PROXY_PATIENT_INDEX;
            }
            return currentPatient.getPatientIndex();
        } else {
            return UNKNOWN_PATIENT_INDEX;
        }
    }

    public static final void launchWebSession(Context context, int patientIndex) {
        if (context == null) {
            return;
        }
        UserContext context2 = instance.getUserContext();
        if (context2 != null) {
            WebSessionManager.Companion.switchSessionContext(context, context2, instance.createPatientContext(patientIndex), null);
        } else {
            // Unlike the secure and external launchers, which leave the session alone, this one
            // ends the session when no user is logged in.
            WebSessionManager.Companion.endSession(context);
        }
    }

    public static final void launchSecureWebSession(Context context, int patientIndex) {
        if (context == null) {
            return;
        }
        UserContext context2 = instance.getUserContext();
        if (context2 != null) {
            WebSessionManager.Companion.synchronizeSessionContext(
                    context,
                    context2,
                    instance.createPatientContext(patientIndex),
                    null
            );
        }
    }

    public static final void launchExternalWebSession(Context context, int patientIndex) {
        if (context != null) {
            UserContext userContext = instance.getUserContext();
            if (userContext != null) {
                WebSessionManager.Companion.updateSessionContext(
                        context,
                        userContext,
                        instance.createPatientContext(patientIndex),
                        null
                );
            }
        }
    }

    private final UserContext getUserContext() {
        return WPUser.getCurrentUserContext();
    }

    /**
     * When there is no current user, null is passed as the patient; the index is passed on as
     * given, without a range check here.
     */
    private final PatientContext createPatientContext(int patientIndex) {
        ContextProvider provider = ContextProvider.getInstance();
        WPUser currentUser = WPUser.getCurrentUser();
        WPUser user = WPUser.getCurrentUser();
        return provider.getPatientContext(WebServer.instance,
                currentUser,
                user != null ? user.getPatientAt(patientIndex) : null);
    }
}
