/*
 * Springboard item that can say whether it applies to a given patient.
 */
package epic.mychart.android.library.springboard;

import epic.mychart.android.library.api.interfaces.IWPPatient;

interface PatientSpringboardItem extends SpringboardItem2 {
    public boolean isAvailableFor(IWPPatient patient);
}
