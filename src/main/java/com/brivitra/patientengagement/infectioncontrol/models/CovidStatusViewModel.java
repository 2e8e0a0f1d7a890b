/*
 * Holds a patient's CovidStatus in LiveData for the UI and loads it through the web service that
 * CovidStatus.getStatusWebService builds. getStatus creates the holder and starts the first fetch
 * only once. refreshStatus fetches again into the same holder. setStatus and refreshStatus expect
 * getStatus to have run first, because status stays null until then. A failed fetch publishes
 * null.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

public class CovidStatusViewModel extends ViewModel {
    private MutableLiveData<CovidStatus> status;

    /**
     * Later calls return the same LiveData and start no new fetch, even when given a different
     * patientContext.
     */
    public LiveData<CovidStatus> getStatus(PatientContext patientContext) {
        if (status == null) {
            status = new MutableLiveData<>();
            fetchStatus(patientContext);
        }
        return status;
    }

    public void setStatus(CovidStatus covidStatus) {
        status.setValue(covidStatus);
    }

    public void refreshStatus(PatientContext patientContext) {
        fetchStatus(patientContext);
    }

    private void fetchStatus(PatientContext patientContext) {
        final WebService service = CovidStatus.getStatusWebService(patientContext);
        service.setCompleteListener(new OnWebServiceCompleteListener<CovidStatus>() {
            @Override
            public void onWebServiceComplete(CovidStatus covidStatus) {
                // The service's response metadata is attached to the result before it is
                // published, so observers get both in one update.
                covidStatus.setResponseMetadata(service.getResponseMetadata());
                status.setValue(covidStatus);
            }
        });

        service.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // A failure replaces any earlier status with null.
                status.setValue(null);
            }
        });

        service.run();
    }
}
