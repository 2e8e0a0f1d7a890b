package epic.mychart.android.library.healthadvisories;

import androidx.annotation.Nullable;

import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 *  Class to group functionality related to the web services used by the Health Advisories page.
 */
public final class HealthAdvisoryRequests
{
    /**
     * Static helpers only; never instantiated.
     */
    private HealthAdvisoryRequests()
    {
    }

    /**
     *  Creates and executes the request to get the list of Health Advisories.
     * @param listener notified of success/error.
     * @return the created task.
     */
    static CustomAsyncTask createAdvisoriesTask(AdvisoriesListener listener)
    {
        // Both tasks are built but only one is configured and returned; which one depends on
        // whether mark-complete is supported.
        CustomAsyncTask task = new CustomAsyncTask(new AdvisoriesCallback(listener));
        CustomAsyncTask responseTask = new CustomAsyncTask(new AdvisoriesResponseCallback(listener));
        CustomAsyncTask.Namespace defaultNamespace = CustomAsyncTask.Namespace.MyChart_2013_Service;
        // With mark-complete support the 2017 service returns a wrapper object; otherwise the 2013
        // service returns a bare list of HealthAdvisory items.
        if(HealthAdvisoryUtils.isMarkCompleteSupported()) {
            responseTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            responseTask.getObject("healthAdvisory", null, GetHealthAdvisoriesResponse.class, "GetHealthAdvisoriesResponse");
            return responseTask;
        }
        else {
            task.setNamespace(defaultNamespace);
            task.getList("healthAdvisory", null, HealthAdvisory.class, "HealthAdvisory");
            return task;
        }
    }

    /**
     * Creates and executes the mark complete request to mark a health advisory complete.
     * @param topicId the id of the topic to mark complete.
     * @param dateCompleted the date of the test that was completed.
     * @param listener called in the event of error or if topic was marked complete.
     * @return the created task.
     */
    static CustomAsyncTask sendMarkComplete(String topicId, String dateCompleted, MarkCompleteListener listener)
    {
        CustomAsyncTask task = new CustomAsyncTask(new MarkCompleteCallback(listener));
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

        try {
            // The request is posted for the currently active user index.
            task.postForm("healthAdvisory/MarkComplete", buildMarkCompleteRequest(topicId, dateCompleted),WPUser.getActiveIndex());
        }
        catch (IOException e) {
            if (listener != null) {
                listener.onError(new WebServiceResult(e));
            }
        }
        return task;
    }

    /**
     * Builds the mark complete request XML.
     * @param topicId the id of the topic to mark complete.
     * @param dateCompleted the date of the test that was completed.
     * @return the built XML string representing the request.
     */
    private static String buildMarkCompleteRequest(String topicId, String dateCompleted) throws IOException
    {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        writer.startDefaultDocument();
        writer.startTag("MarkCompleteRequest");
        // Both elements are written with the 2017 namespace so they match the MarkComplete
        // endpoint.
        writer.writeDefaultElementNonNil("TopicID", topicId);
        writer.writeDefaultElementNonNil("DateCompleted", dateCompleted);
        writer.endTag("MarkCompleteRequest");
        writer.endDocument();

        return writer.toString();
    }

    /**
     * Handles responses from the get health advisories web service request and passes them to the listener.
     */
    private static class AdvisoriesCallback
            implements ResponseCallback
    {
        private AdvisoriesListener listener;

        private AdvisoriesCallback(AdvisoriesListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void onError(WebServiceResult error)
        {
            if (listener != null)
            {
                listener.onError(error);
            }
        }

        @Override
        public void onSuccess(Object result){
            handleAdvisories((AlertCollection) result);
        }

        @SuppressWarnings("unchecked")
        public void handleAdvisories(AlertCollection result){
            if (result == null)
            {
                // A null result is reported as an error with no WebServiceResult, so listeners
                // must accept null.
                onError(null);
            }
            else
            {
                // Unlike onError, this does not check for a null listener.
                listener.onLoaded(result.getItems());
            }
        }
    }

    private static class AdvisoriesResponseCallback
            implements ResponseCallback
    {
        private AdvisoriesListener listener;

        private AdvisoriesResponseCallback(AdvisoriesListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void onError(WebServiceResult error)
        {
            if (listener != null)
            {
                listener.onError(error);
            }
        }

        @Override
        public void onSuccess(Object result){
            handleResponse((GetHealthAdvisoriesResponse) result);
        }

        @SuppressWarnings("unchecked")
        public void handleResponse(GetHealthAdvisoriesResponse result){
            if (result == null)
            {
                // Same null handling as AdvisoriesCallback: null results become onError(null).
                onError(null);
            }
            else
            {
                // The wrapper's advisory list is what listeners receive, matching the list shape
                // of the older service.
                listener.onLoaded(result.getHealthAdvisories());
            }
        }
    }

    /**
     * Handles responses from the mark complete web service request and passes them to the listener.
     */
    private static class MarkCompleteCallback
            implements ResponseCallback
    {
        private MarkCompleteListener listener;

        private MarkCompleteCallback(MarkCompleteListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void onError(WebServiceResult error)
        {
            if (listener != null)
            {
                listener.onError(error);
            }
        }

        @Override
        public void onSuccess(Object result){
            handleMarkCompleteResponse((String) result);
        }

        @SuppressWarnings("unchecked")
        public void handleMarkCompleteResponse(String result){
            MarkCompleteResponse response = new MarkCompleteResponse();
            try
            {
                response.readFromXml(XmlUtils.createPullParser(result), "MarkCompleteResponse");
            }
            catch(XmlPullParserException | IOException ignored)
            {
                // A parse failure reports onError(null) and does not reach onMarkComplete below.
                onError(null);
                return;
            }
            // The response is passed on only when parsing succeeded.
            listener.onMarkComplete(response);
        }
    }

    /**
     * Interface to be implemented by anything that would like to receive success/error responses
     * for the Health Advisories requests.
     */
    interface AdvisoriesListener
    {
        void onLoaded(List result);
        /**
         * Result may be null when a response body was missing.
         */
        void onError(@Nullable WebServiceResult result);
    }

    /**
     * Interface to be implemented by anything that would like to receive success/error responses
     * for the Mark Complete request.
     */
    interface MarkCompleteListener
    {
        void onMarkComplete(MarkCompleteResponse response);
        void onError(WebServiceResult result);
    }
}
