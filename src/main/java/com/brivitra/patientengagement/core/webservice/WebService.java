/*
 * Builds and sends one HTTP request through OkHttp and delivers the outcome to listeners on the
 * Android main thread. Callers fill in the URL, headers, parameters and processors through the
 * setters, then call run, which queues execute on one of two shared executors chosen by the
 * constructor flag. execute asks the request processor (a GET with query parameters by default)
 * for a request builder, adds the headers, sends the call synchronously, and turns each kind of
 * failure into a WebServiceFailedException type. A successful body goes through the response
 * processor, and each path through execute ends in at most one of complete or fail, which post to
 * the main looper.
 */
package com.brivitra.patientengagement.core.webservice;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The HTTP web service: sends one request to the organization's server with OkHttp on a
 * background thread, reads the answer with its response processor, and reports the result or the
 * failure to its listeners on the main thread.
 */
public class WebService<T> implements IWebService<T> {

    private static final String TAG = "WebService";

    /** Requests that may run side by side. */
    private static final ExecutorService PARALLEL_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Session requests run one after another: each answer may rotate the session token that the
     * next request sends.
     */
    private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Fixed at construction; it decides which executor run hands the work to.
     */
    private final boolean parallel;
    /**
     * Insertion ordered. A repeated name replaces the earlier value, and execute copies these onto
     * the builder with header(), which also replaces any header of the same name set by the
     * request processor.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Null values are kept and the whole map goes to the request processor, which decides what to
     * do with them.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private String url;
    /**
     * Stays a GET with query parameters until setRequestProcessor replaces it. A null processor
     * ends in RequestParsingError, because execute catches the resulting exception.
     */
    private IWebRequestProcessor requestProcessor = new GetRequestProcessor();
    /**
     * May stay null; then no Accept header is sent and a successful call completes with a null
     * result.
     */
    private IWebResponseProcessor<T> responseProcessor;
    private OnWebServiceCompleteListener<T> completeListener;
    private OnWebServiceErrorListener errorListener;
    /**
     * Zero or negative keeps the shared client's own timeouts.
     */
    private int timeoutMillis = 0;
    private boolean backgroundRequest = false;
    private boolean loggingEnabled = false;
    /**
     * Written on the worker thread as soon as any answer arrives, error statuses included; stays
     * null when no response came back.
     */
    private Map<String, List<String>> responseMetadata;

    /**
     * @param parallel true to run beside other requests, false to queue behind the other session
     *                 requests
     */
    public WebService(boolean parallel) {
        this.parallel = parallel;
    }

    /**
     * The executor that runs session requests in order.
     */
    @NonNull
    public static Executor getExecutor() {
        return SERIAL_EXECUTOR;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUserAgent(String userAgent) {
        if (userAgent != null) {
            // A null user agent leaves any earlier User-Agent value in place.
            headers.put("User-Agent", userAgent);
        }
    }

    @Override
    public void setAuthorizationHeader(String authorization) {
        // Stored even when null, unlike addHeader and setUserAgent; any failure this causes while
        // building is reported as RequestParsingError.
        headers.put("Authorization", authorization);
    }

    @Override
    public void addHeader(String name, @Nullable String value) {
        if (value != null) {
            headers.put(name, value);
        }
    }

    @Override
    public WebService<T> addParameter(String name, @Nullable Object value) {
        // A repeated name replaces the earlier value but keeps its first position in the map.
        parameters.put(name, value);
        return this;
    }

    @NonNull
    public Map<String, Object> getParameters() {
        // A read-only live view, so it shows later addParameter calls rather than a snapshot.
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public void setRequestProcessor(IWebRequestProcessor requestProcessor) {
        this.requestProcessor = requestProcessor;
    }

    @Override
    public void setResponseProcessor(IWebResponseProcessor<T> responseProcessor) {
        this.responseProcessor = responseProcessor;
    }

    @Override
    public void setTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void setBackgroundRequest(boolean backgroundRequest) {
        this.backgroundRequest = backgroundRequest;
    }

    public boolean isBackgroundRequest() {
        return backgroundRequest;
    }

    @Override
    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    @Nullable
    @Override
    public Map<String, List<String>> getResponseMetadata() {
        return responseMetadata;
    }

    @Override
    public IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> listener) {
        this.completeListener = listener;
        return this;
    }

    @Override
    public IWebService<T> setErrorListener(OnWebServiceErrorListener listener) {
        this.errorListener = listener;
        return this;
    }

    /**
     * Returns at once. Parallel services run on a pooled thread, while serial ones wait behind
     * every earlier serial service on the single serial thread, in submission order.
     */
    @Override
    public void run() {
        (parallel ? PARALLEL_EXECUTOR : SERIAL_EXECUTOR).execute(this::execute);
    }

    /**
     * Sends the request and reads the answer on the calling (background) thread.
     */
    private void execute() {
        Request request;
        try {
            Request.Builder builder = requestProcessor.createRequest(url, parameters);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            // Set after the caller's headers, so the processor's MIME type replaces any Accept
            // added through addHeader.
            if (responseProcessor != null && responseProcessor.getMimeType() != null) {
                builder.header("Accept", responseProcessor.getMimeType());
            }
            request = builder.build();
        } catch (Exception e) {
            fail(new WebServiceFailedException(WebServiceExceptionType.RequestParsingError,
                    e.getMessage(), -1, url, e));
            return;
        }

        OkHttpClient client = OkHttpClientSingleton.getInstance();
        // Derives a client for this call only, leaving the shared singleton's settings untouched;
        // setTimeout(5000) gives 5 s connect and read timeouts here while other services keep the
        // defaults.
        if (timeoutMillis > 0) {
            client = client.newBuilder()
                    .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .build();
        }
        if (loggingEnabled) {
            Log.d(TAG, request.method() + " " + request.url());
        }

        // try-with-resources closes the response, and its body with it, on every way out of this
        // block, including the early returns.
        try (Response response = client.newCall(request).execute()) {
            responseMetadata = response.headers().toMultimap();
            int code = response.code();
            if (loggingEnabled) {
                Log.d(TAG, code + " " + request.url());
            }
            // A code outside 200–299 fails without reading the body; for example, 404 maps through
            // typeForStatus to WebClientError.
            if (!response.isSuccessful()) {
                fail(new WebServiceFailedException(typeForStatus(code), response.message(), code, url, null));
                return;
            }
            T result = null;
            ResponseBody body = response.body();
            // Without a response processor the body is ignored and the listener receives null.
            if (responseProcessor != null && body != null) {
                try (InputStream stream = body.byteStream()) {
                    result = responseProcessor.getResponse(stream, response.headers().toMultimap());
                } catch (Exception e) {
                    // Parse failures keep the real HTTP status, e.g. 200, rather than the -1 used
                    // for transport failures.
                    fail(new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError,
                            e.getMessage(), code, url, e));
                    return;
                }
            }
            complete(result);
        } catch (UnknownHostException | ConnectException e) {
            // Listed before the broader IOException so they are not absorbed by it; timeouts and
            // other I/O errors fall through to WebUnknownError with -1.
            fail(new WebServiceFailedException(WebServiceExceptionType.NoNetworkConnectionError,
                    e.getMessage(), -1, url, e));
        } catch (IOException e) {
            fail(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError,
                    e.getMessage(), -1, url, e));
        }
    }

    @NonNull
    private static WebServiceExceptionType typeForStatus(int code) {
        // Checks run in order, so 503 is caught here before the 5xx range and 401/403 before the
        // 4xx range; a failing code below 400, such as 304, falls through to WebUnknownError.
        if (code == 429 || code == 503) {
            return WebServiceExceptionType.TooManyRequestsError;
        }
        if (code == 401 || code == 403) {
            return WebServiceExceptionType.UnauthorizedError;
        }
        if (code >= 400 && code < 500) {
            return WebServiceExceptionType.WebClientError;
        }
        if (code >= 500) {
            return WebServiceExceptionType.WebServerError;
        }
        return WebServiceExceptionType.WebUnknownError;
    }

    private void complete(T result) {
        // Read once into a local, so the posted callback uses the listener present at completion
        // time even if the field changes before the main thread runs it.
        OnWebServiceCompleteListener<T> listener = completeListener;
        if (listener != null) {
            // Posting to the main looper makes listeners run on the UI thread instead of the
            // executor thread.
            new Handler(Looper.getMainLooper()).post(() -> listener.onWebServiceComplete(result));
        }
    }

    private void fail(@NonNull WebServiceFailedException exception) {
        // Logged even when there is no error listener, whatever loggingEnabled says.
        Log.w(TAG, "Web service failed: " + exception.getType() + " " + url);
        OnWebServiceErrorListener listener = errorListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onWebServiceError(exception));
        }
    }
}
