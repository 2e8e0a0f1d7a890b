package epic.mychart.android.library.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.MyChartUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import epic.mychart.android.library.custominterfaces.StreamWritable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;

/**
 * Sends one request of a CustomAsyncTask (or the theme loader) to the organization's server over
 * HTTP and keeps the outcome in its logger (a WebServiceResult). Endpoints are addressed as
 * {web services url}{namespace suffix}/{endpoint}/{param}/...; the signed-in user's ticket goes
 * in the Authorization header and the patient index, when one is given, in X-Epic-PatientIndex.
 */
public class WebRequestClient {

    private static final int TIMEOUT_MS = 60_000;

    private final String method;
    private final WebServiceResult logger = new WebServiceResult();
    private boolean loggingEnabled;

    /**
     * @param method the name of the request kind (for example "POST" or "getCustomStrings"); it
     *               is recorded as the source of any issue the request reports
     */
    public WebRequestClient(String method) {
        this.method = method;
        logger.setIssueSource(method);
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    /** @return the outcome of the last request: status, body and parsed payload. */
    public WebServiceResult getLogger() {
        return logger;
    }

    //region Requests CustomAsyncTask makes

    /** GETs the endpoint and parses the element resultKey of the XML result into a cls object. */
    public void requestAndLog(String endpoint, String[] params, Class cls, String resultKey, int patientIndex,
                              CustomAsyncTask.Namespace namespace) {
        if (send("GET", serviceUrl(endpoint, params, namespace), null, null, patientIndex, TIMEOUT_MS)) {
            logger.setPayload(XmlUtils.parseObject(logger.getResponseBody(), resultKey, cls));
        }
    }

    /** GETs the endpoint and parses every resultKey element of the XML result into cls objects. */
    public void requestWithLogging(String endpoint, String[] params, Class cls, String resultKey,
                                   CustomAsyncTask.Namespace namespace, int patientIndex) {
        if (send("GET", serviceUrl(endpoint, params, namespace), null, null, patientIndex, TIMEOUT_MS)) {
            logger.setPayload(XmlUtils.parseFromString(logger.getResponseBody(), resultKey, cls));
        }
    }

    /** GETs the endpoint; the payload is the response text. */
    public void sendGetRequest(String endpoint, int patientIndex, String[] params, CustomAsyncTask.Namespace namespace) {
        send("GET", serviceUrl(endpoint, params, namespace), null, null, patientIndex, TIMEOUT_MS);
    }

    /** POSTs the body to the endpoint; the payload is the response text. */
    public void postToEndpoint(String endpoint, String body, @Nullable String requestKey, int patientIndex,
                               CustomAsyncTask.Namespace namespace) {
        String url = serviceUrl(endpoint, requestKey == null ? null : new String[]{requestKey}, namespace);
        send("POST", url, bytes(body), null, patientIndex, TIMEOUT_MS);
    }

    /** POSTs what the writable writes to the endpoint; the payload is the response text. */
    public void postSerialized(String endpoint, StreamWritable dataStream, int patientIndex,
                               CustomAsyncTask.Namespace namespace) {
        send("POST", serviceUrl(endpoint, null, namespace), null, dataStream, patientIndex, TIMEOUT_MS);
    }

    /**
     * POSTs the body for this device to the web services at requestKey (the server a background job
     * stored; no one may be signed in), at endpoint/{secondaryValue}.
     */
    public void postWithDeviceId(String requestKey, String secondaryValue, String endpoint, String body,
                                 CustomAsyncTask.Namespace namespace) {
        send("POST", serviceUrl(requestKey, endpoint, new String[]{secondaryValue}, namespace), bytes(body), null, -1, TIMEOUT_MS);
    }

    /** GETs the organization's custom strings (body: the organization or string versions asked for). */
    public void fetchCustomStrings(String body) {
        send("GET", serviceUrl("getCustomStrings", new String[]{body}, CustomAsyncTask.Namespace.MyChart_2010_Service),
                null, null, -1, TIMEOUT_MS);
    }

    /** Downloads an image, scaled down to fit maxWidth x maxHeight; the payload is the Bitmap. */
    public void downloadImage(String imageUrl, int maxWidth, int maxHeight) {
        HttpURLConnection connection = null;
        try {
            connection = open("GET", imageUrl, -1, TIMEOUT_MS);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                logger.processResponse(connection, false);
                return;
            }
            byte[] data = readAll(connection.getInputStream());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxWidth, maxHeight);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            logger.setResponseBody("", false);
            logger.setPayload(bitmap);
        } catch (IOException e) {
            logger.setException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** POSTs the body to a full address, with postParams as request headers. */
    public void postXmlToUrl(String url, String body, @Nullable Map postParams) {
        send("POST", url, bytes(body), null, -1, TIMEOUT_MS, postParams);
    }

    /** GETs a full address, giving up after timeoutMs. */
    public void sendGetForUrl(String url, int timeoutMs) {
        send("GET", url, null, null, -1, timeoutMs > 0 ? timeoutMs : TIMEOUT_MS);
    }

    /** GETs a full address; the body is read only when readResponse is set. */
    public void sendGet(URL url, boolean readResponse) {
        HttpURLConnection connection = null;
        try {
            connection = open("GET", url.toString(), -1, TIMEOUT_MS);
            logger.processResponse(connection, readResponse);
        } catch (IOException e) {
            logger.setException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    //endregion

    //region Plumbing

    /** {web services url}{namespace suffix}/{endpoint}/{param}/... */
    private static String serviceUrl(String endpoint, @Nullable String[] params, CustomAsyncTask.Namespace namespace) {
        return serviceUrl(MyChartManager.getUrlForWebServices(), endpoint, params, namespace);
    }

    private static String serviceUrl(@Nullable String base, String endpoint, @Nullable String[] params, CustomAsyncTask.Namespace namespace) {
        if (base == null) {
            base = "";
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        StringBuilder url = new StringBuilder(base)
                .append(namespace == null ? "" : namespace.get())
                .append('/').append(endpoint);
        if (params != null) {
            for (String param : params) {
                if (param != null) {
                    url.append('/').append(Uri.encode(param));
                }
            }
        }
        return url.toString();
    }

    private boolean send(String httpMethod, String url, @Nullable byte[] body, @Nullable StreamWritable stream,
                         int patientIndex, int timeoutMs) {
        return send(httpMethod, url, body, stream, patientIndex, timeoutMs, null);
    }

    /** @return true when the server answered with success and a body. */
    private boolean send(String httpMethod, String url, @Nullable byte[] body, @Nullable StreamWritable stream,
                         int patientIndex, int timeoutMs, @Nullable Map headers) {
        HttpURLConnection connection = null;
        try {
            connection = open(httpMethod, url, patientIndex, timeoutMs);
            if (headers != null) {
                for (Object key : headers.keySet()) {
                    Object value = headers.get(key);
                    connection.setRequestProperty(String.valueOf(key), value == null ? "" : String.valueOf(value));
                }
            }
            if (body != null || stream != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    if (body != null) {
                        out.write(body);
                    } else {
                        stream.writeTo(out);
                    }
                }
            }
            logger.processResponse(connection, true);
        } catch (IOException e) {
            logger.setException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (loggingEnabled && !logger.isSuccessful()) {
            logger.setIssueDetails(method + " " + url);
        }
        return logger.isSuccessful() && logger.getPayload() != null;
    }

    private static HttpURLConnection open(String httpMethod, String url, int patientIndex, int timeoutMs) throws IOException {
        URL target = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setRequestMethod(httpMethod);
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        MyChartUser user = WPUser.getCurrentUser();
        if (user != null && user.getTicket() != null && user.getTicket().getValue() != null
                && isWebServicesHost(target)) {
            connection.setRequestProperty("Authorization", "MyChart " + user.getTicket().getValue());
        }
        if (patientIndex >= 0) {
            connection.setRequestProperty("X-Epic-PatientIndex", String.valueOf(patientIndex));
        }
        return connection;
    }

    private static boolean isWebServicesHost(URL target) {
        String base = MyChartManager.getUrlForWebServices();
        if (base == null) {
            return false;
        }
        try {
            return new URL(base).getHost().equalsIgnoreCase(target.getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }

    @Nullable
    private static byte[] bytes(@Nullable String body) {
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }
    //endregion
}
