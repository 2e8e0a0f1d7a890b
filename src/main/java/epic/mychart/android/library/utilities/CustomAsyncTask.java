package epic.mychart.android.library.utilities;

import android.os.AsyncTask;

import com.brivitra.patientengagement.core.webservice.WebService;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.custominterfaces.StreamWritable;
import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.ServiceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Wraps a web request in an async task that shows a progress overlay and processes the results.
 */
public class CustomAsyncTask extends AsyncTask
{
    private String endpoint;
    private String body;
    private String[] params;
    private MyChartActivity activity;
    private WebRequestClient serviceRequest;
    private RequestMethod method;
    private Class resultClass;
    private String resultKey;
    private String requestKey;
    private String imageUrl;
    private int imageWidth;
    private int imageHeight;
    private boolean showLoading = true;
    private boolean showCancel;
    private String loadingMessage = "";
    private StreamWritable dataStream;
    private Namespace namespace = Namespace.MyChart_2010_Service;
    private List linkedOrganizations = new ArrayList();
    private HashMap postParams;
    private boolean ticketRequired = false;
    private int timeoutMs;
    private Class responseClass;
    private String secondaryValue;
    private final ResponseCallback callback;
    /**
     * This static flag is shared by all tasks. When true, every ticket-required task skips its
     * request and reports failure.
     */
    public static boolean forceNoTicket = false;
    private int maxResults;

    /**
     * Constructs a CustomAsyncTask.
     *
     */
    public CustomAsyncTask(ResponseCallback callback)
    {
        this.showCancel = true;
        this.callback = callback;
    }

    /**
     * Constructs a CustomAsyncTask, using the specified MyChart activity to show the progress overlay (if
     * show-loading is enabled).
     *
     */
    public CustomAsyncTask(MyChartActivity activity, ResponseCallback callback)
    {
        this.showCancel = true;
        this.activity = activity;
        this.callback = callback;
    }
    
    /**
     * Constructs a CustomAsyncTask, using the specified MyChart activity to show the progress overlay (if
     * show-loading is enabled), and allows the loading message to be specified.
     *
     */
    public CustomAsyncTask(MyChartActivity activity, String loadingMessage, ResponseCallback callback)
    {
        this.showCancel = true;
        this.activity = activity;
        this.callback = callback;
        this.loadingMessage = loadingMessage;
    }

    /**
     * Constructs a CustomAsyncTask, using the specified MyChart activity to show the progress overlay (if
     * show-loading is enabled) with the specified loading message and the option for a cancel button.
     */
    public CustomAsyncTask(MyChartActivity activity, String loadingMessage,  boolean showCancel, ResponseCallback callback)
    {
        this.activity = activity;
        this.callback = callback;
        this.loadingMessage = loadingMessage;
        this.showCancel = showCancel;
    }

    /**
     * A true argument runs the task on WebService's executor. Otherwise execute() uses AsyncTask's
     * default executor.
     */
    private static void executeTask(CustomAsyncTask task, boolean shouldExecuteOnExecutor) {
        if (shouldExecuteOnExecutor){
            task.executeOnExecutor(WebService.getExecutor());
        }
        else{
            task.execute();
        }
    }
    /**
     * The header value is "X-Epic-H2G-CommunityLinkHeader~org~org...", with each org built from
     * one '~'-separated piece. A missing, malformed or differently named header clears the list. A
     * matching header adds orgs without clearing the existing list first.
     */
    private void parseLinkHeader(String linkBody)
    {
        // If the response has no link header, clear this.organizations (it may have an old list from a previous
        // response) and return.  If there is a link header, but not a value we expect, clear it as well.
        if (TextHelper.isEmpty(linkBody))
        {
            this.linkedOrganizations.clear();
            return;
        }

        // Split the link header into a name and entry containing the items orgs.
        String[] linkParts = linkBody.split("~", 2);
        // The split uses a limit of 2, so everything after the first '~' stays in linkParts[1] for
        // the per-org split.
        if (linkParts.length < 2)
        {
            this.linkedOrganizations.clear();
            return;
        }

        if (linkParts[0].equals("X-Epic-H2G-CommunityLinkHeader"))
        {
            // The characteristics of each org are separated by '~', so split on it.
            String[] orgEntries = linkParts[1].split("~");
            for (String e : orgEntries)
            {
                this.linkedOrganizations.add(new OrganizationInfo(e));
            }
        }
        else
        {
            this.linkedOrganizations.clear();
        }
    }


    /**
     * Sets up a post request with the specified parameters.
     * @param endpoint Name of the web-service endpoint.
     * @param requestBody The request body
     */
    public void postRequest(String endpoint, String requestBody, int maxResults)
    {
        this.endpoint = endpoint;
        this.body = requestBody;
        this.maxResults = maxResults;
        this.method = RequestMethod.POST;
        executeTask(this, true);
    }

    /**
     * Calls the specified web-service endpoint and attempts to parse out the specified object.
     * @param endpoint Name of the endpoint to request.
     * @param params Any parameters to include in the endpoint request.
     * @param cls The class to use to deserialize the target object.
     * @param resultKey The key or name of the object contained in the result that should be deserialized.
     */
    public void getObject(String endpoint, String[] params, Class cls, String resultKey)
    {
        this.getObjectWithNamespace(endpoint, params, cls, resultKey, WPUser.getActiveIndex());
    }

    public void getObjectWithKey(String endpoint, String[] params, Class cls, String resultKey, int maxResults, String requestKey)
    {
        this.endpoint = endpoint;
        this.params = params;
        this.requestKey = requestKey;
        this.resultClass = cls;
        this.resultKey = resultKey;
        this.maxResults = maxResults;
        this.method = RequestMethod.GET_OBJECT;
        executeTask(this, false);
    }

    public void getObjectForKey(String endpoint , String[] params, Class cls, String resultKey, String requestKey)
    {
        this.getObjectWithKey(endpoint, params, cls, resultKey, WPUser.getActiveIndex(), requestKey);
    }
    
    /**
     * Calls the specified web-service endpoint and attempts to parse out the specified object.
     * @param endpoint Name of the endpoint to request.
     * @param params Any parameters to include in the endpoint request.
     * @param cls The class to use to deserialize the target object.
     * @param resultKey The key or name of the object contained in the result that should be deserialized.
     * @param namespaceIndex Determines which namespace the web-service request should utilize.
     */
    public void getObjectWithNamespace(String endpoint, String[] params, Class cls, String resultKey, int namespaceIndex)
    {
        this.getObjectWithKey(endpoint, params, cls, resultKey, namespaceIndex, null);
    }

    /**
     * Calls the specified web-service endpoint and attempts to parse out the specified list of objects.
     *
     * @param endpoint  Name of the endpoint to request.
     * @param cls       The class to use to deserialize the target object.
     * @param resultKey The key or name of the object contained in the result that should be deserialized.
     */
    public void getList(String endpoint, String[] params, Class cls, String resultKey)
    {
        this.getListWithNamespace(endpoint, params, cls, resultKey, WPUser.getActiveIndex());
    }

    /**
     * Calls the specified web-service endpoint and attempts to parse out the specified list of objects.
     *
     * @param endpoint  Name of the endpoint to request.
     * @param cls       The class to use to deserialize the target object.
     * @param resultKey The key or name of the object contained in the result that should be deserialized.
     * @param namespaceIndex Determines which namespace the web-service request should utilize.
     */
    public void getListWithNamespace(String endpoint, String[] params, Class cls, String resultKey, int namespaceIndex)
    {
        this.getListAsync(endpoint, params, cls, resultKey, namespaceIndex, false);
    }

    /**
     * Calls the specified web-service endpoint and attempts to parse out the specified list of objects.
     *
     * @param endpoint            Name of the endpoint to request.
     * @param cls                 The class to use to deserialize the target object.
     * @param resultKey           The key or name of the object contained in the result that should be deserialized.
     * @param namespaceIndex      Determines which namespace the web-service request should utilize.
     * @param shouldExecuteOnExecutor If true, will execute the request on an executor. If false, will execute normally.
     */
    public void getListAsync(String endpoint, String[] params, Class cls, String resultKey, int namespaceIndex,
                             boolean shouldExecuteOnExecutor)
    {
        this.endpoint = endpoint;
        this.params = params;
        this.resultClass = cls;
        this.resultKey = resultKey;
        this.method = RequestMethod.GET_LIST;
        // The namespace index is stored in the maxResults field. The GET_LIST branch of
        // doInBackground passes that field as its last argument.
        this.maxResults = namespaceIndex;
        executeTask(this, shouldExecuteOnExecutor);
    }

    /**
     * A basic call to a specified endpoint.
     * @param endpoint Name of the endpoint to call.
     * @param params Any parameters to include in the request
     */
    public void getDefault(String endpoint, String[] params)
    {
        this.get(endpoint, WPUser.getActiveIndex(), params);
    }

    /**
     * A basic call to a specified endpoint without parameters.
     */
    public void get(String endpoint, int maxResults)
    {
        this.get(endpoint, maxResults, null);
    }

    public void get(String endpoint, int maxResults, String[] params)
    {
        this.endpoint = endpoint;
        this.maxResults = maxResults;
        this.params = params;
        this.method = RequestMethod.GET;
        executeTask(this, false);
    }

    /**
     * Downloads an image from the specified URL.
     * @param imageUrl Image URL to download.
     * @param maxWidth The maximum width for the image.
     * @param maxHeight The maximum height for the image.
     */
    public void getImage(String imageUrl, int maxWidth, int maxHeight)
    {
        getImageFromUrl(imageUrl, maxWidth, maxHeight, false);
    }

    /**
     * Downloads an image from the specified URL.
     * @param imageUrl Image URL to download.
     * @param maxWidth The maximum width for the image.
     * @param maxHeight The maximum height for the image.
     * @param shouldExecuteOnExecutor If true, will execute the request on an executor. If false, will execute normally.
     */
    public void getImageFromUrl(String imageUrl, int maxWidth, int maxHeight, boolean shouldExecuteOnExecutor)
    {
        this.imageUrl = imageUrl;
        this.imageWidth = maxWidth;
        this.imageHeight = maxHeight;
        this.method = RequestMethod.GET_IMAGE_FROM_URL;
        executeTask(this, shouldExecuteOnExecutor);
    }

    public void post(String api, String data)
    {
        // -1 is passed as the maxResults value. This method runs on the executor, whereas
        // postForm(api, data) does not.
        this.postRequest(api, data, -1);
    }

    /**
     * Sets up a background post request.
     * @param key The request key.
     * @param secondaryValue A secondary value sent with the request.
     * @param deviceId The endpoint to post to.
     */
    public void postBackground(String key, String secondaryValue, String deviceId, String tag)
    {
        // The deviceId argument is stored as the endpoint and the tag as the body. doInBackground
        // passes them in that order to postWithDeviceId.
        this.endpoint = deviceId;
        this.body = tag;
        this.method = RequestMethod.POST_BACKGROUND;
        this.requestKey = key;
        this.secondaryValue = secondaryValue;
        executeTask(this, true);
    }

    public void postForm(String apiEndpoint, String postData)
    {
        this.postForm(apiEndpoint, postData, -1);
    }

    /**
     * Executes a POST request to the specified endpoint with the specified post data.
     */
    public void postForm(String apiEndpoint, String postData, int maxResults)
    {
        this.postWithKey(apiEndpoint, postData, maxResults, false, null);
    }

    public void postForm(String apiEndpoint, String postData, int maxResults, String requestKey)
    {
        this.postWithKey(apiEndpoint, postData, maxResults, false, requestKey);
    }

    public void postForm(String apiEndpoint, String postData, int maxResults, boolean async)
    {
        this.postWithKey(apiEndpoint, postData, maxResults, async, null);
    }

    public void postWithKey(String apiEndpoint, String postData, int maxResults, boolean shouldExecuteOnExecutor, String requestKey)
    {
        this.endpoint = apiEndpoint;
        this.requestKey = requestKey;
        this.body = postData;
        this.maxResults = maxResults;
        this.method = RequestMethod.POST;
        executeTask(this, shouldExecuteOnExecutor);
    }

    /**
     * Gets custom strings from the server.
     */
    public void getCustomStrings(String xmlVersions)
    {
        this.method = RequestMethod.GET_CUSTOM_STRINGS;
        this.body = xmlVersions;
        executeTask(this, false);
    }

    public void setTicketRequired(boolean ticketRequired)
    {
        this.ticketRequired = ticketRequired;
    }

    /**
     * Returns the orgs from the last parsed link header whose status is not Success. The list is
     * empty if nothing has been parsed.
     */
    public List getUnlinkedOrganizations()
    {
        // Any organization not listed as a successful link needs to be returned to the caller
        List unlinkedOrganizations = new ArrayList();
        if (this.linkedOrganizations == null)
        {
            return unlinkedOrganizations;
        }

        for (Object o : this.linkedOrganizations)
        {
            OrganizationInfo organization = (OrganizationInfo) o;
            if (organization.getLinkStatus() != CommunityUtil.CommunityLinkStatus.Success.getValue())
            {
                unlinkedOrganizations.add(organization);
            }
        }

        return unlinkedOrganizations;
    }

    /**
     * Determines whether or not the progress overlay should be shown  (default is true).
     */
    public void setShowLoading(boolean shouldShow)
    {
        this.showLoading = shouldShow;
    }
    
    public void setNamespace(Namespace namespace)
    {
        this.namespace = namespace;
    }

    public void setResponseClass(Class cls)
    {
        this.responseClass = cls;
    }

    public enum Namespace
    {
        /**
         * Each suffix names a service version. The 2010 namespace has an empty suffix and is the
         * default.
         */
        MyChart_2010_Service(""),
        MyChart_2011_Service("_2011"),
        MyChart_2012_Service("_2012"),
        MyChart_2013_Service("_2013"),
        MyChart_2014_Service("_2014"),
        MyChart_2015_Service("_2015"),
        MyChart_2016_Service("_2016"),
        MyChart_2017_Service("_2017"),
        MyChart_2018_Service("_2018"),
        MyChart_2019_Service("_2019"),
        MyChart_2021_Service("_2021");

        private String _value;

        Namespace(String value)
        {
            _value = value;
        }

        /** Returns the enumerated value, which is a String of the namespace. */
        public String get()
        {
            return _value;
        }
    }

    /**
     * Executes the service request.
     */
    @Override
    protected Object doInBackground(Object... objects)
    {
        // The client is created even when the request is skipped, because onPostExecute reads its
        // logger in every case.
        serviceRequest = new WebRequestClient(this.method.getMethodString());

        // If a ticket is required and none exists (or forceNoTicket is set), no request is sent.
        // The logger then carries no payload, so the callback's onFailure runs.
        if (this.ticketRequired)
        {
            if (WPUser.getCurrentUserOrNew().getTicket() == null || forceNoTicket)
            {
                serviceRequest.setLoggingEnabled(true);
                return null;
            }
        }

        switch (this.method)
        {
            case GET_OBJECT:
                serviceRequest.requestAndLog(this.endpoint, this.params, this.resultClass, this.resultKey,this.maxResults, this.namespace);
                break;
            case GET_LIST:
                serviceRequest.requestWithLogging(this.endpoint, this.params, this.resultClass, this.resultKey,this.namespace, this.maxResults);
                break;
            case GET:
                serviceRequest.sendGetRequest(this.endpoint,this.maxResults,this.params, this.namespace);
                break;
            case GET_IMAGE_FROM_URL:
                serviceRequest.downloadImage(this.imageUrl, this.imageWidth, this.imageHeight);
                break;
            case POST_BACKGROUND:
                serviceRequest.postWithDeviceId(this.requestKey, this.secondaryValue, this.endpoint, this.body, this.namespace);
                break;
            case POST:
                serviceRequest.postToEndpoint(this.endpoint, this.body, this.requestKey, this.maxResults, this.namespace);
                break;
            case POST_DATA_STREAM:
                serviceRequest.postSerialized(this.endpoint, this.dataStream, this.maxResults,this.namespace);
                break;
            case GET_CUSTOM_STRINGS:
                serviceRequest.fetchCustomStrings(this.body);
                break;
            case POST_URL:
                serviceRequest.postXmlToUrl(this.imageUrl, this.body, this.postParams);
                break;
            case GET_URL_WITH_TIMEOUT:
                serviceRequest.sendGetForUrl(this.imageUrl, this.timeoutMs);
                break;
            // DOWNLOAD_FILE falls through to this branch, so nothing is requested for it here.
            default: break;
        }

        return null;
    }

    /**
     * Does any async behaviors as well as any processing of results after requests execute in doInBackground.
     */
    @Override
    protected void onPostExecute(Object objectResult)
    {

        WebServiceResult result = serviceRequest.getLogger();
        String linkBody = result.getCommunityLinkStatus();

        // A ServiceResponse is requested only when setResponseClass was given that exact class.
        // The raw string payload is then wrapped together with the unlinked orgs and the DXR flag
        // before the callback sees it.
        if (ServiceResponse.class.equals(responseClass))
        {
            parseLinkHeader(linkBody);
            ServiceResponse response = new ServiceResponse();
            response.setResponseBody((String) result.getPayload());
            response.setOrganizations(getUnlinkedOrganizations());
            response.setHasDxrLink(result.hasDxrLink());

            result.setPayload(response);
        }
        // Any other response class is read from the answer's root element, named for the class.
        else if (responseClass != null && XmlParseable.class.isAssignableFrom(responseClass) && result.getPayload() instanceof String)
        {
            result.setPayload(XmlUtils.parseObject((String) result.getPayload(), responseClass.getSimpleName(), responseClass));
        }


        // A null payload counts as a failure even when the request succeeded. If onFailure throws,
        // the activity handles the result, keeping any exception that was already recorded.
        if (!result.isSuccessful() || result.getPayload() == null)
        {
            try {
                callback.onFailure(result);
            } catch (Throwable e) {
                if (!result.hasException()) {
                    result.setException(e);
                }
                if (this.activity != null) {
                    this.activity.handleServiceResponse(result, true);
                }
            }
        }
        else
        {
            try
            {
                callback.onSuccess(result.getPayload());
            }
            catch (Throwable e)
            {
                // An exception thrown in onSuccess is turned into a failure. If onFailure throws
                // as well, the activity's handler is the last fallback.
                result.setException(e);
                try
                {
                    callback.onFailure(result);
                }
                catch (Throwable e2)
                {
                    if (this.activity != null)
                    {
                        this.activity.handleServiceResponse(result, true);
                    }
                }
            }
        }

        // The dialog is dismissed after the callbacks, matching the condition under which
        // onPreExecute showed it.
        if (this.activity != null && showLoading)
        {
            this.activity.dismissProgressDialog();
        }
    }

    /**
     * Gets the loading progress started before the actual requests execute.
     */
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        if (this.activity != null && showLoading)
        {
            // An empty message is replaced with the generic loading string. A null message would
            // throw here.
            if (this.loadingMessage.length() == 0)
            {
                this.loadingMessage = this.activity.getResources().getString(R.string.wp_loadingdialog_general);
            }
            this.activity.showProgressDialogWithOptions(this.loadingMessage, null, false, null, showCancel);
        }
    }

    /**
     * Each constant supplies the method string passed to the WebRequestClient constructor.
     */
    private enum RequestMethod
    {
        GET_OBJECT
        {
            String getMethodString()
            {
                return "getObject";
            }
        },
        GET_LIST
        {
            String getMethodString()
            {
                return "getList";
            }
        },
        GET
        {
            String getMethodString()
            {
                return "get";
            }
        },
        POST
        {
            String getMethodString()
            {
                return "post";
            }
        },
        POST_BACKGROUND
        {
            String getMethodString()
            {
                return "postBackground";
            }
        },
        GET_IMAGE_FROM_URL
        {
            String getMethodString()
            {
                return "getImageFromUrl";
            }
        },
        GET_CUSTOM_STRINGS
        {
            String getMethodString()
            {
                return "getCustomStrings";
            }
        },
        POST_DATA_STREAM
        {
            String getMethodString()
            {
                return "postDataStream";
            }
        },
        POST_URL
        {
            String getMethodString()
            {
                return "postUrl";
            }
        },
        GET_URL_WITH_TIMEOUT
        {
            @Override
            String getMethodString()
            {
                return "getUrlWithTimeout";
            }
        },
        DOWNLOAD_FILE
        {
            @Override
            String getMethodString()
            {
                return "downloadFile";
            }
        },;
        abstract String getMethodString();
    }
    
    public void postDataStream(String endpoint,StreamWritable dataStream, int maxResults)
    {
        this.endpoint = endpoint;
        this.dataStream = dataStream;
        this.maxResults = maxResults;
        this.method = RequestMethod.POST_DATA_STREAM;
        executeTask(this, false);
    }

    public void getUrlWithTimeout(String url, int timeout)
    {
        this.imageUrl = url;
        this.timeoutMs = timeout;
        this.method = RequestMethod.GET_URL_WITH_TIMEOUT;
        executeTask(this, false);
    }

    //region Request names the callers use for the requests above
    /** GETs the endpoint (same as get). */
    public void getData(String endpoint, int maxResults)
    {
        this.get(endpoint, maxResults);
    }

    /** POSTs an XML body to the endpoint (same as postForm). */
    public void executeXml(String endpoint, String xml, int maxResults)
    {
        this.postForm(endpoint, xml, maxResults);
    }

    /** POSTs a request body to the endpoint (same as postForm). */
    public void executeRequest(String endpoint, String requestBody, int maxResults)
    {
        this.postForm(endpoint, requestBody, maxResults);
    }

    /** POSTs a request body to the endpoint for the active patient (same as postForm). */
    public void executeDefaultRequest(String endpoint, String requestBody)
    {
        this.postForm(endpoint, requestBody);
    }

    /** Requests the endpoint and parses the named object from the result (same as getObjectWithNamespace). */
    public void executeGet(String endpoint, String[] params, Class cls, String resultKey, int maxResults)
    {
        this.getObjectWithNamespace(endpoint, params, cls, resultKey, maxResults);
    }

    /** Requests the endpoint and parses the named object from the result (same as getObjectWithNamespace). */
    public void executeObjectRequest(String endpoint, String[] params, Class cls, String resultKey, int maxResults)
    {
        this.getObjectWithNamespace(endpoint, params, cls, resultKey, maxResults);
    }

    /** POSTs a streamed body to the endpoint (same as postDataStream). */
    public void executeStream(String endpoint, StreamWritable dataStream, int maxResults)
    {
        this.postDataStream(endpoint, dataStream, maxResults);
    }
    //endregion
}
