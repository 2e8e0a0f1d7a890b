// The H2G test result list call: a WebService that keeps the linked organizations and the loading-more state of its answer.
package com.brivitra.patientengagement.testresults;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.testresults.models.IncrementalLoadingTracker;
import com.brivitra.patientengagement.testresults.models.TestResultListResponse;

import java.util.ArrayList;
import java.util.List;

public class H2GListWebService extends WebService<TestResultListResponse> {

    private List<PEOrganizationInfo> results = new ArrayList<>();
    private boolean loadingMore;

    public H2GListWebService() {
        super(false);
    }

    /**
     * Takes the organizations and the loading state from each answer before the listener sees it.
     */
    @Override
    public IWebService<TestResultListResponse> setCompleteListener(OnWebServiceCompleteListener<TestResultListResponse> listener) {
        return super.setCompleteListener(response -> {
            List<PEOrganizationInfo> organizations = new ArrayList<>();
            boolean more = false;
            if (response != null && response.getNextLabMap() != null) {
                for (IncrementalLoadingTracker tracker : response.getNextLabMap()) {
                    if (tracker.getOrganization() != null) {
                        organizations.add(tracker.getOrganization().getOrganizationInfo());
                    }
                    more |= !tracker.isDone();
                }
            }
            results = organizations;
            loadingMore = more;
            if (listener != null) {
                listener.onWebServiceComplete(response);
            }
        });
    }

    /** The linked organizations whose results the last answer covered. */
    public List<PEOrganizationInfo> getResults() {
        return results;
    }

    /** Whether any organization of the last answer has more results to load. */
    public boolean isLoadingMore() {
        return loadingMore;
    }
}
