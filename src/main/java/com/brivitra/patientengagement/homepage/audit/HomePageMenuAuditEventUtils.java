// Sends home page menu audit events to the organization's server when it supports menu auditing.
package com.brivitra.patientengagement.homepage.audit;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedWebServiceFactory;

/**
 * Held as a single shared instance; it keeps no state between calls.
 */
public final class HomePageMenuAuditEventUtils {

    public static final HomePageMenuAuditEventUtils INSTANCE = new HomePageMenuAuditEventUtils();

    private HomePageMenuAuditEventUtils() {
    }

    public void logEvent(HomePageMenuAuditEvent event) {
        // The user context is looked up on every call rather than kept. This way each event goes
        // to whichever user is current at that moment.
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        UserContext userContext = applicationAPI != null ? applicationAPI.getUserContext() : null;
        // The event is dropped silently when the event is null, no user context or organization is
        // present, or the organization lacks menu auditing. Nothing is queued for later.
        if (event == null || userContext == null || userContext.getOrganization() == null
                || !userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE_MENU_AUDIT)) {
            return;
        }
        // The action type is sent by its enum name, for example "MENU_OPEN", together with the
        // search text as given.
        FeedWebServiceFactory.getInstance()
                .createMenuAuditWebService(userContext, event.getActionType().name(), event.getSearch())
                .run();
    }
}
