/*
 * Collects the outcome of one web-service call: HTTP status, response body, any exception, a
 * payload for callers and a few response headers. processResponse reads the status from an
 * HttpURLConnection and, on a 2xx status with no exception, refreshes the user's auth ticket and
 * community headers and reads the body; setResponseBody instead injects a body directly.
 * isSuccessful, hasSecurityError and reportIssue then read that stored state, and reset clears
 * most of it for reuse.
 */
package epic.mychart.android.library.customobjects;

import android.app.Activity;
import android.net.NetworkInfo;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.core.model.ReportableIssue;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.NetworkUtil;
import epic.mychart.android.library.utilities.TextHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class WebServiceResult {
    private String issueSource = "";
    private String issueDetails = "";
    private String responseBody = "";
    /**
     * -1 means no status has been read yet, and it fails the 2xx check in isSuccessful.
     */
    private int statusCode = -1;
    private String statusMessage = "";
    private Throwable exception = null;
    private boolean hasResponse = false;
    private boolean ignoreErrors = false;
    private Object payload;
    private String networkType;
    private String communityLinkStatus = "";
    private boolean hasDxrLink = false;

    public WebServiceResult() {

    }

    public WebServiceResult(Exception e) {
        setException(e);
    }

    /**
     * issueDetails, ignoreErrors, communityLinkStatus and hasDxrLink are left as they are, and
     * networkType becomes empty rather than null.
     */
    public void reset() {
        this.issueSource = "";
        this.responseBody = "";
        this.statusCode = -1;
        this.statusMessage = "";
        this.exception = null;
        this.hasResponse = false;
        this.payload = null;
        this.networkType = "";
    }

    public void reportIssue(Activity context) {
        // networkType only changes when a context is given and an active network is found;
        // otherwise any earlier value is reported.
        if (context != null) {
            final NetworkInfo info = NetworkUtil.getActiveNetworkInfo(context);
            if (info != null) {
                networkType = info.getTypeName();
            }
        }
        String orgName = CustomStrings.getOrgName();
        // A missing organization name is reported under a fixed placeholder, and a null network
        // type as "NULL".
        if (orgName == null) {
            orgName = "***PRELOGIN***";
        }
        String netType = networkType;
        if (netType == null) {
            netType = "NULL";
        }
        new ReportableIssue(getIssueSource(), getIssueDetails(), getStatusCode(), getStatusMessage(), orgName, getException(), netType).report();
    }


    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setIssueDetails(String issueDetails) {
        this.issueDetails = issueDetails;
    }

    public void setResponseBody(String responseBody, boolean hasResponseBody) {
        this.responseBody = responseBody;
        // Only a non-blank body with hasResponseBody true counts as a response and sets status
        // 200; setResponseBody("", true) stores the empty body but leaves the result unsuccessful.
        if (hasResponseBody && !StringUtils.isBlank(responseBody)) {
            hasResponse = true;
            this.statusCode = 200;
        }
    }

    public void processResponse(HttpURLConnection connection, boolean shouldReadResponse) {
        // The status must be read first because isSuccessful depends on it; a failure in
        // readStatus stores the exception, so the body is then skipped.
        readStatus(connection);
        // Set even when the connection is null or the status read failed.
        hasResponse = true;
        if (isSuccessful()) {
            //If the response was successful, update auth ticket if need be and read in the response body
            if (shouldReadResponse) {
                // Ticket and community headers are only taken when shouldReadResponse is true, but
                // the body below is read on every success regardless.
                updateAuthTicket(connection);
                if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
                    communityLinkStatus = connection.getHeaderField("COMMUNITY_LINK_STATUS");
                    // True only for a header equal to "true" ignoring case; a missing or empty
                    // header gives false.
                    hasDxrLink = !TextHelper.isEmpty(connection.getHeaderField("COMMUNITY_HAS_DXR_LINK")) && connection.getHeaderField("COMMUNITY_HAS_DXR_LINK").equalsIgnoreCase("true");
                }
            }
            readResponseBody(connection);
        }
    }

    /**
     * Reads the status code and message from the connection and stores them.
     *
     * @param connection The connection with the server.
     */
    private void readStatus(HttpURLConnection connection) {
        if (connection != null) {
            try {
                statusCode = connection.getResponseCode();
                statusMessage = connection.getResponseMessage();
            } catch (Exception e) {
                setException(e);
            }
        }
    }

    public void setIgnoreErrors(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }

    /**
     * Updates the auth ticket stored in the currently-logged-in user, if necessary, with data from the X-Epic-Authenticator HTTP header.
     *
     * @param connection The HttpURLConnection used to get the server response.
     */
    private void updateAuthTicket(HttpURLConnection connection) {
        String authenticator = connection.getHeaderField("X-Epic-Authenticator");
        MyChartUser currentUser = WPUser.getCurrentUser();
        // The ticket is updated only when a user is logged in, that user has a ticket, and the
        // header is non-blank.
        if (currentUser != null && !StringUtils.isBlank(authenticator) && currentUser.getTicket() != null) {
            currentUser.getTicket().updateTicket(authenticator);
        }
    }

    /**
     * Reads in the HTTP response body from the connection.
     *
     * @param connection The HttpURLConnection used to get the server response.
     */
    private void readResponseBody(HttpURLConnection connection) {
        if (connection == null) {
            return;
        }
        BufferedInputStream bis = null;
        InputStreamReader reader = null;
        InputStream is = null;

        try {
            is = connection.getInputStream();
            bis = new BufferedInputStream(is);

            // We need to check for the proper charset to read the input stream, so peek
            // at the first two bytes.
            StringBuilder result = new StringBuilder();
            char[] buffer = new char[8192];
            int n;

            // Peek at the first two bytes
            bis.mark(2);
            // mark(2) followed by reset rewinds the two peeked bytes, so the BOM stays in the
            // stream and the UTF-16 decoder uses it to pick the byte order.
            int firstByte = bis.read();
            // An empty stream leaves reader null, so the body becomes the empty string.
            if (firstByte >= 0) {
                int secondByte = bis.read();
                bis.reset();

                // If we have a BOM indicating UTF-16, use the StandardCharsets to instantiate it
                if ((firstByte == 0xFE && secondByte == 0xFF) ||
                        (firstByte == 0xFF && secondByte == 0xFE)) {
                    reader = new InputStreamReader(bis, StandardCharsets.UTF_16);
                }
                // Otherwise assume UTF-8
                else {
                    // A one-byte body reads -1 as secondByte and also lands here.
                    reader = new InputStreamReader(bis, StandardCharsets.UTF_8);
                }
            }

            if (reader != null) {
                while ((n = reader.read(buffer)) > -1) {
                    result.append(buffer, 0, n);
                }
            }

            responseBody = result.toString();
            // The payload defaults to the raw body text, overwriting any payload set earlier.
            payload = responseBody;
        } catch (IOException e) {
            // A read failure is stored, which makes isSuccessful false afterwards.
            setException(e);
        } finally {
            ActivityUtils.closeQuietly(reader);
            ActivityUtils.closeQuietly(bis);
            ActivityUtils.closeQuietly(is);
        }
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable e) {
        exception = e;
    }

    public String getIssueDetails() {
        return this.issueDetails;
    }

    public String getResponseBody() {
        return this.responseBody;
    }

    public Object getPayload() {
        return payload;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    public String getIssueSource() {
        return issueSource;
    }

    public void setIssueSource(String issueSource) {
        this.issueSource = issueSource;
    }

    public boolean hasException() {
        return exception != null;
    }

    public String getCommunityLinkStatus() {
        return communityLinkStatus;
    }

    public boolean hasDxrLink() { return hasDxrLink; }

    public boolean isSuccessful() {
        // Codes 200 to 299 all count as success.
        return hasResponse && exception == null && statusCode >= 200 && statusCode < 300;
    }

    public boolean hasSecurityError() {
        return isSecurityError(exception);
    }

    /**
     * Walks the cause chain, so a GeneralSecurityException or SSLException at any depth counts,
     * for example an IOException wrapping an SSLHandshakeException.
     */
    private boolean isSecurityError(Throwable e) {
        if (e == null) {
            return false;
        } else if (e instanceof java.security.GeneralSecurityException || e instanceof javax.net.ssl.SSLException) {
            return true;
        } else {
            return isSecurityError(e.getCause());
        }
    }
}
