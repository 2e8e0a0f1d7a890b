package epic.mychart.android.library.api.interfaces;

import java.util.List;

import epic.mychart.android.library.api.alerts.IWPAlert;

/**
 * A patient whose record the signed-in user can see.
 */
public interface IWPPatient extends IWPPerson {
    /** @return the alerts last loaded for this patient. */
    List<? extends IWPAlert> getAlerts();
}
