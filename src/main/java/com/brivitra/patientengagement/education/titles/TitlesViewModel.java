// The education titles of a hospital stay or a patient, loaded once and shared by the screens of one
// activity (the titles list and the book opened from it).
package com.brivitra.patientengagement.education.titles;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.education.EducationServices;
import com.brivitra.patientengagement.education.models.EducationTitlesList;

public class TitlesViewModel extends ViewModel {

    private MutableLiveData<EducationTitlesList> titles;
    private OnWebServiceErrorListener errorHandler;

    public void setErrorHandler(OnWebServiceErrorListener errorHandler) {
        this.errorHandler = errorHandler;
    }

    /** The stay's titles; only the first call asks the server. */
    public LiveData<EducationTitlesList> getTitles(EncounterContext encounterContext) {
        if (titles == null) {
            titles = new MutableLiveData<>();
            IPEEncounter encounter = encounterContext.getEncounter();
            if (encounter != null) {
                load(EducationServices.getWebServices().fetchTitles(encounterContext, encounter.getIdentifier(), encounter.getSecondaryIdentifier()));
            }
        }
        return titles;
    }

    /** The patient's titles; only the first call asks the server. */
    public LiveData<EducationTitlesList> getTitlesForPatient(PatientContext patientContext) {
        if (titles == null) {
            titles = new MutableLiveData<>();
            load(EducationServices.getWebServices().fetchTitlesForPatient(patientContext));
        }
        return titles;
    }

    private void load(IWebService<EducationTitlesList> ws) {
        ws.setOnCompleteListener(titles::postValue).setOnErrorListener(ex -> {
            OnWebServiceErrorListener handler = errorHandler;
            if (handler != null) {
                handler.onWebServiceError(ex);
            }
        }).run();
    }
}
