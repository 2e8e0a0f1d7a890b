/*
 * Creates the web service calls that fetch and save personal notes; the caller attaches listeners
 * to the returned object and runs it.
 */
package epic.mychart.android.library.healthsummary;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface PersonalNotesService {
    IWebService savePersonalNotes(PatientContext patientContext, PersonalNotesInfo personalNotesInfo);
    IWebService getPersonalNotes(PatientContext patientContext, PersonalNoteType personalNoteType);
}
