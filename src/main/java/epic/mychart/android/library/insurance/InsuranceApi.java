package epic.mychart.android.library.insurance;

import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseCallback;

/**
 * API calls for retrieving coverages.
 */
public class InsuranceApi {

    /**
     * Callback for the coverages request.
     */
    public interface CoveragesCallback {
        /**
         * Event to handle when an error with performing a Web service call occurs.
         * @param result The object that contains error message and code.
         */
        void onError(WebServiceResult result);

        /**
         * Event to handle when the coverages have been loaded.
         */
        void onCoveragesLoaded(CoveragesResponse response);
    }

    /**
     * Callback for the ID card request.
     */
    public interface IdCardCallback {
        /**
         * Event to handle when an error with performing a Web service call occurs.
         * @param result The object that contains error message and code.
         */
        void onError(WebServiceResult result);

        /**
         * Event to handle when the ID card has been loaded.
         */
        void onIdCardLoaded(IdCardResponse response);
    }

    /**
     * Fetches the user's coverages.
     *
     * @param coverageFetchedCB The callback to handle different service responses.
     */
    public static void fetchCoverages(final CoveragesCallback coverageFetchedCB) {
        // A missing callback fails loudly here, unlike fetchIdCard, which silently does nothing.
        if (coverageFetchedCB == null) {
            throw new NullPointerException("Callback interface is a required parameter.");
        }

        CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onWebServiceError(WebServiceResult error) {
                coverageFetchedCB.onError(error);
            }

            @Override
            public void onWebServiceComplete(Object result) {
                // The task result is cast to the type named in the request below.
                onResponse((CoveragesResponse) result);
            }

            public void onResponse(CoveragesResponse response) {
                coverageFetchedCB.onCoveragesLoaded(response);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        // The root element name must match the response so the XML is parsed into
        // CoveragesResponse.
        task.getObjectWithNamespace("insurance/getcoverages", null, CoveragesResponse.class, "CoveragesResponse", WPUser.getActiveIndex());
    }

    /**
     * Fetches the ID card for the specified coverage.
     *
     * @param coverageId The ID of the coverage to fetch the ID card for.
     * @param idCardCallback The callback to invoke when a response is complete.
     */
    public static void fetchIdCard(final String coverageId, final IdCardCallback idCardCallback) {
        // With no callback the request is skipped entirely, because its result would have nowhere
        // to go.
        if (idCardCallback == null) {
            return;
        }

        CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onWebServiceError(WebServiceResult error) {
                idCardCallback.onError(error);
            }

            @Override
            public void onWebServiceComplete(Object result) {
                onResponse((IdCardResponse) result);
            }

            public void onResponse(IdCardResponse response) {
                idCardCallback.onIdCardLoaded(response);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        // The coverage ID is the only request parameter, and the root element name here is
        // IDCardResponse.
        task.getObjectWithNamespace("insurance/getidcard", new String[] { coverageId }, IdCardResponse.class, "IDCardResponse", WPUser.getActiveIndex());
    }
}
