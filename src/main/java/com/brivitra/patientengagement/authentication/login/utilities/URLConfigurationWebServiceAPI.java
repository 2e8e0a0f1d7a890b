/*
 * Fetches login configuration through the web service layer in two ways. One is a plain GET of a
 * configuration file, whose parsed result goes to an ILoadingListener. The other is a JSON request
 * to a getLoginInformation endpoint, whose response goes to caller-supplied complete and error
 * listeners. Each static entry point builds its request through a lazily created shared instance,
 * attaches listeners, headers and parameters, then runs it. A null parsed result counts as a
 * failure on both paths.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import com.brivitra.patientengagement.authentication.login.models.GetLoginInformationResponse;
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

public class URLConfigurationWebServiceAPI {
    /**
     * The request builders are instance methods, so the static entry points reach them through
     * this shared object.
     */
    private static URLConfigurationWebServiceAPI _instance;

    URLConfigurationWebServiceAPI() {
    }

    private static URLConfigurationWebServiceAPI getApi() {
        // Created on the first call; every later call returns the same object.
        if (_instance == null) {
            _instance = new URLConfigurationWebServiceAPI();
        }
        return _instance;
    }

    public static void loadConfigFile(String url, final ILoadingListener listener) {
        WebService<LoginConfigurationFile> ws = getApi().getConfigFile(url);
        ws.setCompleteListener(new OnWebServiceCompleteListener<LoginConfigurationFile>() {
            @Override
            public void onWebServiceComplete(LoginConfigurationFile result) {
                // A null parsed file is reported as a failure, so onSuccess is never handed null.
                if (result == null) {
                    listener.onFailure();
                } else {
                    listener.onSuccess(result);
                }

            }
        });
        ws.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                // The exception is dropped here, because onFailure takes no argument and its cause
                // is not passed on.
                listener.onFailure();
            }
        });
        ws.run();
    }

    /**
     * Requests the login information for the provided url from IC
     * @param url The url to submit to IC to check the configuration file
     * @param baseUrl The website name sent in the website name header
     * @param onComplete The callback for successfully getting a response from IC
     * @param onError The callback for failing to get a response from IC
     */
    public static void loadConfigFileFromIC(String url, String baseUrl, final OnWebServiceCompleteListener<GetLoginInformationResponse> onComplete, final OnWebServiceErrorListener onError) {
        WebService<GetLoginInformationResponse> ws = getApi().getConfigFileFromIC(url);
        ws.setCompleteListener(new OnWebServiceCompleteListener<GetLoginInformationResponse>() {
            @Override
            public void onWebServiceComplete(GetLoginInformationResponse result) {
                if (result == null) {
                    // A null response becomes a ResponseParsingError, so callers handle it on the
                    // same error path as request failures. getClass() here names the anonymous
                    // listener class.
                    onError.onWebServiceError(new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, getClass().getName()));
                } else {
                    onComplete.onWebServiceComplete(result);
                }
            }
        });
        ws.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                onError.onWebServiceError(ex);
            }
        });

        // The website name header is added only when baseUrl has non-blank text.
        if (!StringUtils.isBlank(baseUrl)) {
            ws.addHeader("X-Epic-WebsiteName", baseUrl);
        }
        IMyChartRefComponentAPI mcRefAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IApplicationComponentAPI appAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Both component APIs must be available. If either is missing, the request still runs, but
        // without the SupportedApplications parameter and the locale header.
        if (mcRefAPI != null && appAPI != null) {
            ws.addParameter("SupportedApplications", mcRefAPI.getOrganizations());
            ws.addHeader("X-Epic-Locale", appAPI.getFallbackLocale().getTag());
        }
        // run is called last, after the listeners, headers and parameters are set on the request.
        ws.run();
    }

    WebService<LoginConfigurationFile> getConfigFile(String url) {
        WebService<LoginConfigurationFile> ws = new WebService<>(true);
        ws.setUrl(url);
        ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        // Issues a GET to the URL exactly as given, and ConfigurationFileProcessor turns the body
        // into a LoginConfigurationFile.
        ws.setRequestProcessor(new GetRequestProcessor());
        ws.setResponseProcessor(new ConfigurationFileProcessor());
        return ws;
    }

    /**
     * Creates a web service that gets the configuration file from the provided <code>configFileHostLocation</code>
     * @param configFileHostLocation The host location where the <code>getLoginInformation</code> endpoint is hosted
     * @return A web service that gets the configuration file from the provided <code>configFileHostLocation</code>
     */
    WebService<GetLoginInformationResponse> getConfigFileFromIC(String configFileHostLocation) {
        WebService<GetLoginInformationResponse> ws = new WebService<>(true);
        ws.setUrl(configFileHostLocation + "_2021/getLoginInformation");
        ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        ws.setRequestProcessor(new JsonRequestProcessor());
        // Parses the JSON body into a GetLoginInformationResponse.
        ws.setResponseProcessor(new MyChartJsonResponseProcessor(GetLoginInformationResponse.class, null));
        return ws;
    }

    /**
     * Receives the outcome of loadConfigFile, where onSuccess gets a non-null file and onFailure
     * covers both errors and empty results.
     */
    public interface ILoadingListener {
        void onSuccess(LoginConfigurationFile file);
        void onFailure();
    }
}
