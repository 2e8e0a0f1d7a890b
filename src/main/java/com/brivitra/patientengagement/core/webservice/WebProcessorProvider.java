/*
 * Maps wire formats to the processors that web services use to encode requests and decode
 * responses, creating a new instance on each call. Request processors follow the RequestFormat:
 * Get yields a GetRequestProcessor, and JSON, like any other value, the JSON one. Response
 * processors ignore the format and are always the same JSON processor, bound to the response class
 * and the optional user context. The create methods are aliases of the matching get methods.
 */
package com.brivitra.patientengagement.core.webservice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

/**
 * Hands out the request and response processors for each wire format.
 */
public final class WebProcessorProvider {

    private WebProcessorProvider() {}

    @NonNull
    public static IWebRequestProcessor getRequestProcessor(@NonNull RequestFormat format) {
        switch (format) {
            case Get:
                return new GetRequestProcessor();
            case JSON:
            // Any format other than Get, including ones added later, falls through to the JSON
            // processor.
            default:
                return new JsonRequestProcessor();
        }
    }

    @NonNull
    public static IWebRequestProcessor createRequestProcessor(@NonNull RequestFormat format) {
        return getRequestProcessor(format);
    }

    /**
     * @param context the user whose session token the response headers may rotate; may be null
     */
    @NonNull
    public static <T> IWebResponseProcessor<T> getResponseProcessor(@NonNull ResponseFormat format,
                                                                    @NonNull Class<T> responseClass,
                                                                    @Nullable UserContext context) {
        // format is not read, so every ResponseFormat gets the same JSON processor for
        // responseClass.
        return new MyChartJsonResponseProcessor<>(responseClass, context);
    }

    @NonNull
    public static <T> IWebResponseProcessor<T> createResponseProcessor(@NonNull ResponseFormat format,
                                                                       @NonNull Class<T> responseClass,
                                                                       @Nullable UserContext context) {
        return getResponseProcessor(format, responseClass, context);
    }
}
