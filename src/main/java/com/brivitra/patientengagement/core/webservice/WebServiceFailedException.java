package com.brivitra.patientengagement.core.webservice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A failed web service call: why it failed, the HTTP status when there was one, and the
 * underlying exception.
 */
public class WebServiceFailedException extends Exception {

    private final WebServiceExceptionType type;
    private final int httpStatusCode;
    private final String url;
    private final Exception underlyingException;

    public WebServiceFailedException(@NonNull WebServiceExceptionType type) {
        this(type, null, -1, null, null);
    }

    public WebServiceFailedException(@NonNull WebServiceExceptionType type, @Nullable String message) {
        this(type, message, -1, null, null);
    }

    public WebServiceFailedException(@NonNull WebServiceExceptionType type, @Nullable String message,
                                     int httpStatusCode, @Nullable String url,
                                     @Nullable Exception underlyingException) {
        super(message != null ? message : type.name(), underlyingException);
        this.type = type;
        this.httpStatusCode = httpStatusCode;
        this.url = url;
        this.underlyingException = underlyingException;
    }

    @NonNull
    public WebServiceExceptionType getType() {
        return type;
    }

    /**
     * @return the HTTP status code the server answered, or -1 when no answer came
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Nullable
    public Exception getUnderlyingException() {
        return underlyingException;
    }
}
