/*
 * Builds the request that fetches home page menus. getApi creates one shared implementation on its
 * first call and returns it after that. getMenus builds the URL from a user-specific base or a
 * default base. It sets the user agent, and adds the authorization token and the locale, device
 * and website headers when the context supplies them. It chooses JSON processors for the request
 * and the response and adds three parameters. It returns the configured service without running
 * it, and the caller attaches listeners and calls run.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

public class GeneratedMenuWebServiceAPI {
    /**
     * Created on the first getApi call and returned unchanged afterwards.
     */
    private static IMenuWebServiceAPI _instance = null;
    public static IMenuWebServiceAPI getApi(){
        if (_instance == null)
        { _instance = new MenuWebServiceApiImpl();}
        return _instance;
    }
    private static class MenuWebServiceApiImpl implements IMenuWebServiceAPI {

        @Override
        public IWebService getMenus(UserContext usercontext, int totalShortcutButtons, List supportedApplications, boolean isDynamicPatientAccessListActive){
            IWebService ws = new WebService<GetMenusResponse>(true);


            Uri.Builder methUrlBuilder = new Uri.Builder();
            String urlBase = null;
            String urlProperty = null;

            /** Prefer the user's own Interconnect URL; fall back to the base URL from UrlProvider when it is blank. */
            if (usercontext != null && StringUtils.isBlank(urlProperty) && usercontext.getUser() != null) {
                urlBase = usercontext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // This fallback also covers a null usercontext or user, and a user whose URL is blank.
            if(StringUtils.isBlank(urlBase)) {
                urlBase = UrlProvider.getInstance().getBaseUrl(UrlType.Interconnect);
            }
            // The suffix goes on whichever base was chosen, before the method path. For example, a
            // base of ".../api" gives ".../api_2019/homepage/getmenus", because appendEncodedPath
            // inserts the slash.
            urlBase += "_2019";
            methUrlBuilder.encodedPath(urlBase);
            String methPath = "homepage/getmenus";
            methUrlBuilder.appendEncodedPath(methPath);
            ws.setUrl(methUrlBuilder.build().toString());
            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // With no user, no Authorization value is set.
            if(usercontext != null) {
                if (usercontext.getUser() != null) {
                    ws.setAuthorization("MyChart " + usercontext.getUser().getToken(TokenType.MyChart));
                }
            }

            // Each header is added only when its source object exists. The website header depends
            // on the organization alone, not on the user.
            if(usercontext != null){
                if(usercontext.getUser() != null){
                    ws.addHeader("X-Epic-Locale", usercontext.getUser().getCommandLocaleString());
                    ws.addHeader("X-Epic-DeviceID", usercontext.getUser().getDeviceID());
                }
                if(usercontext.getOrganization() != null){
                    ws.addHeader("X-Epic-WebsiteName", usercontext.getOrganization().getWebsiteName());
                }
            }
            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor is given GetMenusResponse.class and the user context, so the
            // complete listener receives a parsed GetMenusResponse.
            ws.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMenusResponse.class, usercontext));

            // These three values are added under fixed names and encoded by the JSON request
            // processor set above.
            ws.addParameter("TotalShortcutButtons", totalShortcutButtons);
            ws.addParameter("SupportedApplications", supportedApplications);
            ws.addParameter("IsDynamicPatientAccessListActive", isDynamicPatientAccessListActive);

            return ws;

        }
    }

}
