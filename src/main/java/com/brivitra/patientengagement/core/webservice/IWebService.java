package com.brivitra.patientengagement.core.webservice;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

/**
 * A configured call to a web service: where it goes, what it sends, how the answer is read and
 * who is told of the result. {@link #run()} sends it.
 */
public interface IWebService<T> {

    void setUrl(String url);

    String getUrl();

    void setUserAgent(String userAgent);

    /** Sets the Authorization header, e.g. "MyChart &lt;token&gt;". */
    void setAuthorizationHeader(String authorization);

    default void setAuthorization(String authorization) {
        setAuthorizationHeader(authorization);
    }

    default void setAuthorizationToken(String authorization) {
        setAuthorizationHeader(authorization);
    }

    void addHeader(String name, @Nullable String value);

    IWebService<T> addParameter(String name, @Nullable Object value);

    void setRequestProcessor(IWebRequestProcessor requestProcessor);

    void setResponseProcessor(IWebResponseProcessor<T> responseProcessor);

    /** Read and connect timeout in milliseconds. */
    void setTimeout(int timeoutMillis);

    /** A background request does not count as user activity. */
    void setBackgroundRequest(boolean backgroundRequest);

    void setLoggingEnabled(boolean loggingEnabled);

    /** The headers of the last response, or null before one came. */
    @Nullable
    java.util.Map<String, java.util.List<String>> getResponseMetadata();

    IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> listener);

    IWebService<T> setErrorListener(OnWebServiceErrorListener listener);

    default IWebService<T> setOnCompleteListener(OnWebServiceCompleteListener<T> listener) {
        return setCompleteListener(listener);
    }

    default IWebService<T> setOnWebServiceCompleteListener(OnWebServiceCompleteListener<T> listener) {
        return setCompleteListener(listener);
    }

    default IWebService<T> setCompleteHandler(OnWebServiceCompleteListener<T> listener) {
        return setCompleteListener(listener);
    }

    default IWebService<T> withSuccessHandler(OnWebServiceCompleteListener<T> listener) {
        return setCompleteListener(listener);
    }

    default IWebService<T> withErrorHandler(OnWebServiceErrorListener listener) {
        return setErrorListener(listener);
    }

    default IWebService<T> withListener(OnWebServiceCompleteListener<T> listener) {
        return setCompleteListener(listener);
    }

    default IWebService<T> withErrorListener(OnWebServiceErrorListener listener) {
        return setErrorListener(listener);
    }

    default IWebService<T> onComplete(OnWebServiceCompleteListener<T> listener) {
        return setCompleteListener(listener);
    }

    default IWebService<T> setOnErrorListener(OnWebServiceErrorListener listener) {
        return setErrorListener(listener);
    }

    default IWebService<T> setOnWebServiceErrorListener(OnWebServiceErrorListener listener) {
        return setErrorListener(listener);
    }

    default IWebService<T> setErrorHandler(OnWebServiceErrorListener listener) {
        return setErrorListener(listener);
    }

    default IWebService<T> onSuccess(OnWebServiceCompleteListener<T> listener) {
        return setCompleteListener(listener);
    }

    default IWebService<T> onFailure(OnWebServiceErrorListener listener) {
        return setErrorListener(listener);
    }

    default IWebService<T> onError(OnWebServiceErrorListener listener) {
        return setErrorListener(listener);
    }

    /** Sends the request on a background thread; the listeners are called on the main thread. */
    void run();
}
