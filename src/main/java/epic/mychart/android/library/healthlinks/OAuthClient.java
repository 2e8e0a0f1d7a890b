package epic.mychart.android.library.healthlinks;

import android.net.Network;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.auth.GoogleAuthException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Fit OAuth Client
 */
final class OAuthClient {

    /**
     * The class only has static methods, and the private constructor keeps it from being
     * instantiated.
     */
    private OAuthClient() {} // suppress default constructor for noninstantiability

    static OAuthToken exchangeAuthCode(String clientId, String clientSecret, String authCode)
            throws GoogleAuthException, IOException, JSONException {
        // Values are inserted into the form body as given, with no encoding applied. redirect_uri
        // is sent empty.
        String dataString =
                String.format("code=%s&client_id=%s&client_secret=%s&grant_type=authorization_code&redirect_uri=",
                        authCode, clientId, clientSecret);

        String jsonString = postForm(dataString, null);
        JSONObject json = new JSONObject(jsonString);
        if (json.has("refresh_token") && json.has("access_token") && json.has("expires_in")) {
            String refreshToken = json.getString("refresh_token");
            String accessToken = json.getString("access_token");
            // expires_in is read as a string and parsed as an int. A non-numeric value throws
            // NumberFormatException, which is not caught here.
            long expiresIn = Integer.parseInt(json.getString("expires_in"));
            return new OAuthToken(refreshToken, accessToken, expiresIn);
        } else {
            // A response missing any of the required properties is treated as an authentication failure.
            throw new GoogleAuthException();
        }
    }

    /**
     * This returns a token with an empty refresh token. Callers keep using the refresh token they
     * already hold.
     */
    static OAuthToken refreshAccessToken(String clientId, String clientSecret, String refreshToken, Network network)
            throws GoogleAuthException, IOException, JSONException {
        String dataString =
                String.format("client_id=%s&client_secret=%s&refresh_token=%s&grant_type=refresh_token",
                        clientId, clientSecret, refreshToken);

        String jsonString = postForm(dataString, network);
        JSONObject json = new JSONObject(jsonString);
        if (json.has("access_token") && json.has("expires_in")) {
            String accessToken = json.getString("access_token");
            long expiresIn = Integer.parseInt(json.getString("expires_in"));
            return new OAuthToken(accessToken, expiresIn);
        } else {
            // A response missing any of the required properties is treated as an authentication failure.
            throw new GoogleAuthException();
        }
    }

    /**
     * Posts a form to the Google Fit OAuth URL
     * @param dataString The body content for the post
     * @return JSON response
     * @throws IOException in case of a problem
     * @throws GoogleAuthException in case of failed authentication
     */
    private static String postForm(String dataString, Network network) throws IOException, GoogleAuthException {
        //Setup the request
        URL url = null;
        HttpsURLConnection urlConnection = null;
        BufferedOutputStream outputStream = null;
        BufferedWriter bufferedWriter = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();
        String theLine;

        try {
            url = new URL("https://www.googleapis.com/oauth2/v4/token");

            // If opening through the given network fails, the default route is used instead. A
            // null network always uses the default route.
            if (network != null) {
                try {
                    urlConnection = (HttpsURLConnection) network.openConnection(url);
                } catch (IOException e) {
                    urlConnection = (HttpsURLConnection) url.openConnection();
                }
            } else {
                urlConnection = (HttpsURLConnection) url.openConnection();
            }
            urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            urlConnection.connect();

            // Write the data to the output stream
            outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
            bufferedWriter.write(dataString);
            bufferedWriter.flush();

            // Handle authentication errors specifically
            int responseCode = urlConnection.getResponseCode();
            // A 400 or 401 response is raised as a before the body is read. Other error codes
            // surface as an IOException from getInputStream.
            if (responseCode == 400 || responseCode == 401) {
                throw new GoogleAuthException();
            }

            // Read the response
            inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
            bufferedReader = new BufferedReader(inputStreamReader);
            // readLine strips line breaks. The pieces are joined without separators, which is
            // still valid for JSON.
            while ((theLine = bufferedReader.readLine()) != null) {
                sb.append(theLine);
            }

            return sb.toString();
        } finally {
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Fetches data set for a period from Google Fit
     * @param accessToken Access key for Google Fit
     * @param startTime start of the fetch period
     * @param endTime end of the fetch period
     * @param fieldType field Type Id for the reading
     * @param nextPageToken a string to indicate to Google Fit that it should be begin looking for readings using that token.
     * @return json response or an empty string
     * @throws IOException in case of a problem
     * @throws GoogleAuthException in case of failed authentication
     */
    static String fetchDataSet(String accessToken, Date startTime, Date endTime, int fieldType, String nextPageToken, Network network)
            throws IOException, GoogleAuthException {
        // An empty string is returned instead of throwing. fetchReadings treats it as a failed
        // response.
        if (StringUtils.isBlank(accessToken)) {
            return "";
        }
        String urlString = HealthConnectMapper.buildGoogleFitUrl(fieldType, startTime, endTime, nextPageToken);
        // buildGoogleFitUrl gives a blank string for field ids it cannot map, and that also ends
        // as an empty response.
        if (StringUtils.isBlank(urlString)) {
            // We will return an empty string for invalid field ids
            return "";
        }

        return downloadString(accessToken, urlString, network);
    }

    /**
     * Downloads the result of an HTTP Get to a byte array
     * @param accessToken The access token.
     * @param urlString The URL to hit.
     * @return Array containing data.
     * @throws IOException if there is an error reading or writing data.
     * @throws GoogleAuthException if the server rejects the access token.
     */
    private static byte[] downloadBytes(String accessToken, String urlString, Network network)
            throws IOException, GoogleAuthException {
        URL url = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            url = new URL(urlString);
            if (network != null) {
                try {
                    urlConnection = (HttpsURLConnection) network.openConnection(url);
                } catch (IOException e) {
                    urlConnection = (HttpsURLConnection) url.openConnection();
                }
            } else {
                urlConnection = (HttpsURLConnection) url.openConnection();
            }

            urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
            urlConnection.setRequestProperty("Content-length", "0");
            urlConnection.setRequestMethod("GET");

            // Handle authentication errors specifically
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == 400 || responseCode == 401) {
                throw new GoogleAuthException();
            }

            // Read data
            inputStream = urlConnection.getInputStream();
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            // read returns -1 at end of stream. A return of 0 would also stop the loop.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }

            // Get bytes and return
            return byteArrayOutputStream.toByteArray();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
        }
    }

    /**
     * Downloads the result of an HTTP Get to a string
     * @param accessToken The access token.
     * @param urlString The URL to hit.
     * @return String result
     * @throws IOException if there is an error reading or writing data.
     */
    private static String downloadString(String accessToken, String urlString, Network network)
            throws IOException, GoogleAuthException {
        byte[] bytes = downloadBytes(accessToken, urlString, network);
        // The bytes are decoded with the platform default charset.
        return new String(bytes);
    }
}
