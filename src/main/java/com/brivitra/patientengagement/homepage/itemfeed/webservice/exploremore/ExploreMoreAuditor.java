// Builds the Explore More audit web service for a user or for one of the user's patients.
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditExploreMoreViewRequest;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedWebServiceFactory;

/**
 * Both methods pass straight through to FeedWebServiceFactory's audit service and differ only in
 * the type of context they accept.
 */
public class ExploreMoreAuditor {

    private static ExploreMoreAuditor instance;

    public static synchronized ExploreMoreAuditor getInstance() {
        if (instance == null) {
            instance = new ExploreMoreAuditor();
        }
        return instance;
    }

    public IWebService auditUserExploreMoreView(UserContext userContext, AuditExploreMoreViewRequest request) {
        // The service is returned without being run here, so the caller must run it.
        return FeedWebServiceFactory.getInstance().createAuditExploreMoreViewWebService(userContext, request);
    }

    public IWebService auditPatientExploreMoreView(PatientContext patientContext, AuditExploreMoreViewRequest request) {
        // A PatientContext with a patient makes createService add that patient's PatientID
        // parameter, which is the only way this result differs from the user call.
        return FeedWebServiceFactory.getInstance().createAuditExploreMoreViewWebService(patientContext, request);
    }
}
