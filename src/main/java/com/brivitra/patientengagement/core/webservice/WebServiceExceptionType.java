package com.brivitra.patientengagement.core.webservice;

/**
 * Why a web service failed.
 */
public enum WebServiceExceptionType {
    /** The device has no network connection. */
    NoNetworkConnectionError,
    /** The server answered 429 or 503. */
    TooManyRequestsError,
    /** The server answered 401 or 403. */
    UnauthorizedError,
    /** The server answered another 4xx code. */
    WebClientError,
    /** The server answered a 5xx code. */
    WebServerError,
    /** The request could not be built. */
    RequestParsingError,
    /** The response could not be read. */
    ResponseParsingError,
    /** Any other failure. */
    WebUnknownError
}
