package epic.mychart.android.library.utilities;

import epic.mychart.android.library.customobjects.WebServiceResult;

/**
 * Told the outcome of a request to the organization's server (CustomAsyncTask calls onSuccess
 * with the parsed payload, or onFailure). Callbacks name their handlers in several ways; each
 * default hands on to the next name in its chain, so whichever one a callback writes is reached.
 * The last name of each chain does nothing, so a callback may leave either outcome unhandled.
 *
 * @param <T> the type of the parsed payload
 */
public interface ResponseCallback<T> {

    //region Success: onSuccess -> onResponse -> onComplete -> onWebServiceComplete -> onWebServiceResult -> onWebServiceSucceeded -> handleResponse
    default void onSuccess(T response) {
        onResponse(response);
    }

    default void onResponse(T response) {
        onComplete(response);
    }

    default void onComplete(T response) {
        onWebServiceComplete(response);
    }

    default void onWebServiceComplete(T response) {
        onWebServiceResult(response);
    }

    default void onWebServiceResult(T response) {
        onWebServiceSucceeded(response);
    }

    default void onWebServiceSucceeded(T response) {
        handleResponse(response);
    }

    default void handleResponse(T response) {
    }
    //endregion

    //region Failure: onFailure -> onError -> onWebServiceError -> onWebServiceFailed
    default void onFailure(WebServiceResult result) {
        onError(result);
    }

    default void onError(WebServiceResult result) {
        onWebServiceError(result);
    }

    default void onWebServiceError(WebServiceResult result) {
        onWebServiceFailed(result);
    }

    default void onWebServiceFailed(WebServiceResult result) {
    }
    //endregion
}
