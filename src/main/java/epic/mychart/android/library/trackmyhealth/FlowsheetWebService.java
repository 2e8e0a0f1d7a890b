/*
 * Wraps four server calls, each run through one CustomAsyncTask in the MyChart_2014_Service
 * namespace. Each call first creates a response callback that turns the task's result into calls
 * on the caller's listener, then sets up the task, then sends the request. getFlowsheet and
 * getReadings build their request XML here with XmlWriter, addReadings posts XML the caller
 * already built, and loadFlowsheets uses getList with no request body. Results reach the caller
 * only through the listener interfaces declared here.
 */
package epic.mychart.android.library.trackmyhealth;

import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * The Track My Health web-service calls: the patient's flowsheets, one flowsheet's rows, its
 * readings in a date range, and saving new readings.
 */
final class FlowsheetWebService {

    /**
     * onSuccess is called only with a non-null, non-empty list. Both a null collection and one
     * with no items go to onEmpty.
     */
    interface FlowsheetCallback {
        void onSuccess(List flowsheets);

        void onError(WebServiceResult result);

        void onEmpty();
    }

    /**
     * onFailure can receive null: getFlowsheet reports a response that is not successful with a
     * null result rather than a WebServiceResult.
     */
    interface FlowsheetListener {
        void onFailure(WebServiceResult wsResult);

        void onSuccess(Flowsheet result);
    }

    /**
     * As with FlowsheetListener, a reply not marked as succeeded reaches onFailure with null.
     */
    interface ReadingsListener {
        void onFailure(WebServiceResult wsResult);

        void onSuccess(GetReadingsResponse result);
    }

    interface SaveListener {
        void onFailure(WebServiceResult wsResult);

        void onSuccess();

        void onComplete();
    }

    /**
     * Only the static calls are used, and no instance is ever created.
     */
    private FlowsheetWebService() {
    }

    static void loadFlowsheets(final FlowsheetCallback callback) {
        CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback<AlertCollection>() {
            @Override
            public void onFailure(WebServiceResult result) {
                callback.onError(result);
            }

            @Override
            public void onResponse(AlertCollection flowsheets) {
                if (flowsheets == null || flowsheets.getItems().isEmpty()) {
                    callback.onEmpty();
                } else {
                    callback.onSuccess(flowsheets.getItems());
                }
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        // getList is given the Flowsheet class and the element name "Flowsheet" to parse the list.
        task.getList("Flowsheets/GetFlowsheets", null, Flowsheet.class, "Flowsheet");
    }

    static void getFlowsheet(String episodeId, final FlowsheetListener listener) {
        CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback<GetFlowsheetInfoResponse>() {
            @Override
            public void onFailure(WebServiceResult result) {
                listener.onFailure(result);
            }

            @Override
            public void onResponse(GetFlowsheetInfoResponse response) {
                if (response.isSuccess()) {
                    listener.onSuccess(response.getFlowsheet());
                } else {
                    listener.onFailure(null);
                }
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        // The response class tells the task what to parse the reply into, and it matches the
        // callback's type parameter.
        task.setResponseClass(GetFlowsheetInfoResponse.class);
        try {
            // The request body is a GetFlowsheetInfoRequest element in the service namespace that
            // holds the EpisodeID.
            XmlWriter xs = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2014_Service);
            xs.startDefaultDocument();
            xs.startTag("GetFlowsheetInfoRequest");
            xs.writeElement("EpisodeID", episodeId);
            xs.endTag("GetFlowsheetInfoRequest");
            xs.endDocument();
            task.postForm("Flowsheets/GetFlowsheetInfo", xs.toString(), WPUser.getActiveIndex());
        } catch (IOException e) {
            // A failure to write the XML is reported at once through onFailure, and no request is
            // sent.
            listener.onFailure(new WebServiceResult(e));
        }
    }

    static void getReadings(String episodeId, Date startDate, Date endDate, final ReadingsListener listener) {
        CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback<GetReadingsResponse>() {
            @Override
            public void onFailure(WebServiceResult result) {
                listener.onFailure(result);
            }

            @Override
            public void onResponse(GetReadingsResponse response) {
                if (response.isSucceeded()) {
                    listener.onSuccess(response);
                } else {
                    listener.onFailure(null);
                }
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.setResponseClass(GetReadingsResponse.class);
        try {
            XmlWriter xs = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2014_Service);
            xs.startDefaultDocument();
            xs.startTag("GetReadingsRequest");
            xs.writeElement("EpisodeID", episodeId);
            // Both ends of the range are written in the SERVER date format, with no context
            // passed.
            xs.writeElement("StartInstant", DateUtil.formatDateWithType(null, startDate, DateUtil.DateFormatType.SERVER));
            xs.writeElement("EndInstant", DateUtil.formatDateWithType(null, endDate, DateUtil.DateFormatType.SERVER));
            xs.endTag("GetReadingsRequest");
            xs.endDocument();
            task.postForm("Flowsheets/GetReadings", xs.toString(), WPUser.getActiveIndex());
        } catch (IOException e) {
            // As in getFlowsheet, a failure to write the XML reaches the listener before anything
            // is posted.
            listener.onFailure(new WebServiceResult(e));
        }
    }

    /**
     * requestXml must already be a complete request document. No response class is set here, so
     * the reply arrives as a String.
     */
    static void addReadings(String requestXml, final SaveListener listener) {
        CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback<String>() {
            @Override
            public void onFailure(WebServiceResult result) {
                listener.onFailure(result);
            }

            @Override
            public void onResponse(String response) {
                // The reply text is not examined, so any response counts as a successful save.
                listener.onSuccess();
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.postForm("Flowsheets/AddReadings", requestXml, WPUser.getActiveIndex());
    }
}
