/*
 * Supplies the User-Agent string for web service requests, asking the application component first
 * and falling back to the platform's http.agent property.
 */
package com.brivitra.patientengagement.core.webservice;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Gives the User-Agent header that web services send: the application's own, else the
 * platform's.
 */
public class UserAgentProvider {

    private static final UserAgentProvider instance = new UserAgentProvider();

    private UserAgentProvider() {}

    @NonNull
    public static UserAgentProvider getInstance() {
        return instance;
    }

    @NonNull
    public static UserAgentProvider get() {
        return instance;
    }

    @NonNull
    public String getUserAgent() {
        // Looked up on every call, so a component registered later is picked up; a missing
        // component counts as no user agent.
        IApplicationComponentAPI api = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        String userAgent = api != null ? api.getUserAgent() : null;
        if (StringUtils.isBlank(userAgent)) {
            userAgent = System.getProperty("http.agent");
        }
        // Never null: an empty string when neither source has a value.
        return userAgent == null ? "" : userAgent;
    }
}
