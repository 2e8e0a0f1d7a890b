package epic.mychart.android.library.webapp;

import android.content.Context;
import android.os.AsyncTask;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2015;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.core.mychartweb.CookieAllowListManager;
import com.brivitra.patientengagement.core.mychartweb.HttpHeaderFieldsManager;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 * This manager handles communicating with the MyChart server 
 * via the web application in an authenticated
 * context (see {@link WebSessionManager}).
 */
public final class LoginTokenManager {

	private LoginTokenManager() {}

	/**
	 * An interface allowing callbacks to be made when the token is requested
	 */
	public interface TokenRequestListener {
		void onSuccess(String xml, boolean isExternal);
		void onError(WebServiceResult errorInfo);
	}

	/**
	 * An interface allowing callbacks to be made when a URL string is provided 
	 */
	public interface UrlCreationListener {
		void onUrlCreated(final LoginTokenInfo loginTokenInfo);
		void onUrlCreationFailed(WebServiceResult errorInfo);
	}

	/**
	 * What a caller needs to open the web session: allowed hosts, the start URL and, when
	 * isSsoPost is true, the encoded form body to post.
	 */
	public interface LoginTokenInfo {
		List<String> getAllowedHosts();
		String getMyChartUrl();
		String getUriEncodedSsoPostData();
		boolean isSsoPost();
	}

	/**
	 * Requests an XML response that can be parsed into a
	 * {@link GetLoginTokenResponse} object.<br>
	 *
	 * @param mode The mode to pass in the request
	 * @param parameters The parameters to pass in the request
	 * @param includeLanguageParameter Indicates whether or not the language
	 * parameter should be included in the request
	 * @param patientIndex The patient Index to use for the request
	 * @param listener A listener to use for the token request
	 * 
	 * @return The AsyncTask used to make the request, or {@code null} if no
	 * request is made
	 */
	private static AsyncTask requestLoginToken(MyChartActivity activity, String mode, List<Parameter> parameters, boolean includeLanguageParameter, int patientIndex, final TokenRequestListener listener) throws IOException {
		return createLoginTokenTask(activity, mode, parameters, includeLanguageParameter, patientIndex, listener, false, "");
	}

	/**
	 * Requests an XML response that can be parsed into a
	 * {@link GetLoginTokenResponse} object.<br>
	 *
	 * @param mode The mode to pass in the request
	 * @param parameters The parameters to pass in the request
	 * @param includeLanguageParameter Indicates whether or not the language
	 * parameter should be included in the request
	 * @param patientIndex The patient Index to use for the request
	 * @param listener A listener to use for the token request
	 * @param isExternal Indicates if the session is external
	 * @param orgId An organization ID
	 *
	 * @return The AsyncTask used to make the request, or {@code null} if no
	 * request is made
	 */
	public static AsyncTask createLoginTokenTask(MyChartActivity activity, String mode, List<Parameter> parameters, boolean includeLanguageParameter, int patientIndex, final TokenRequestListener listener, boolean isExternal,
												 String orgId) throws IOException {
		// No task is created for a null mode or when requests are not allowed, and the caller gets
		// null.
		if (mode == null || !ActivityUtils.isRequestAllowed()) {
			return null;
		}
		CustomAsyncTask asyncTask = new CustomAsyncTask(activity, new ResponseCallback() {
			@Override public void onSuccess(Object response) { onResponse((String) response); }
			@Override public void onFailure(WebServiceResult error) {
				if (listener != null) {
					listener.onError(error);
				}
			}
			// isExternal is captured from this call and handed back with the response so the
			// listener knows which kind of session it was.
			public void onResponse(String response) {
				if (listener != null) {
					listener.onSuccess(response, isExternal);
				}
			}
		});

		// An out-of-range index falls back to the active user index; this may itself be -1, which
		// selects the NPP path below.
		if (patientIndex <= -1 || patientIndex >= WPPatient.getPatients().size()) {
			patientIndex = WPUser.getActiveIndex();
		}

		// Patient index -1 uses the NPP service when mobile optimized web is available.
		String requestMode;
		String requestAccess;
		// Access code 7 only for "localeawaremainpage"; every other mode sends 2.
		if (mode.equals("localeawaremainpage")) {
			requestMode = "7";
		} else {
			requestMode = "2";
		}
		// The NPP service and 2018 namespace are used only when the index is -1 and mobile
		// optimized web is available; otherwise the 2015 service is used, even for -1.
		if(patientIndex == -1 && isMobileOptimizedWebAvailable()){
			requestAccess = "GetMyChartLoginTokenForNpp";
			asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2018_Service);

		} else {
			requestAccess = "GetMyChartLoginToken";
			asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2015_Service);
		}

		// The request body is always written with the 2015 namespace, whichever service namespace
		// the task uses.
		String xml = buildTokenRequestXml(mode, parameters, includeLanguageParameter, requestMode, isExternal, orgId);
		asyncTask.postForm(requestAccess, xml, patientIndex);
		return asyncTask;
	}

	/**
	 * Requests an XML response that can be parsed into a
	 * {@link GetLoginTokenResponse} object, without an activity.<br>
	 * 
	 * @param includeLanguageParameter Indicates whether or not the language
	 * parameter should be included in the request
	 *
	 * @param patientIndex The patient index to use for the patient specific
	 * information in the request
	 * 
	 * @return The AsyncTask used to make the request, or {@code null} if no
	 * request is made
	 */
	public static AsyncTask requestLoginTokenWithoutActivity(String mode, List<Parameter> parameters, boolean includeLanguageParameter, int patientIndex, final TokenRequestListener listener) throws IOException {
		return requestLoginToken(null, mode, parameters, includeLanguageParameter, patientIndex, listener);
	}

	private static String buildTokenRequestXml(String mode, List<Parameter> parameters, boolean includeLanguageParameter, String requestMode, boolean isExternal, String orgId) throws IOException {
		XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2015_Service);
		writer.startDefaultDocument();

		writer.startTag("GetMyChartLoginTokenRequest");
		writer.writeDefaultElementNonNil("Mode", mode);

		writer.startTag("Parameters");
		if (parameters != null && parameters.size() != 0) {
			for (Parameter parameter : parameters) {
				writer.startTag("Parameter");
				writer.writeDefaultElementNonNil("Name", parameter.getName());
				writer.writeDefaultElementNonNil("Value", parameter.getValue());
				writer.endTag("Parameter");
			}
		}

		// Add the language parameter
		if (includeLanguageParameter) {
			writer.startTag("Parameter");
			writer.writeDefaultElementNonNil("Name", "lang");
			writer.writeDefaultElementNonNil("Value", LocaleUtil.getCommandLocale().getLanguage().getCode());
			writer.endTag("Parameter");
		}
		writer.endTag("Parameters");
		writer.writeDefaultElementNonNil("Access", requestMode);

		// Add the webServerName to the login call.
		WebServer myChartServer = WebServer.getCurrentOrNew();
		// The website name comes from the current web server, or a new one if none is current.
		writer.writeDefaultElementNonNil("WebsiteName", myChartServer.getWebsiteName());
		writer.writeDefaultElementNonNil("IsExternal", Boolean.toString(isExternal));
		writer.writeDefaultElementNonNil("OrgID", orgId);

		writer.endTag("GetMyChartLoginTokenRequest");
		writer.endDocument();
		return writer.toString();
	}

	/**
	 * Clear the allow list of cookie domains
	 */
	public static void clearCookieAllowList() {
		CookieAllowListManager.getInstance().clear();
	}

	/**
	 * Creates an in-context session in "custommode" for the active patient.
	 * @param context The method needs a context for the webview to create itself.
	 * @param service The value to be passed as 'mode' parameter to the WebSessionService.
	 * @param parameters The list of parameters to be passed to the WebSessionService. The keys in this map become the parameter names.
	 * @param listener A callback for when a new session is created or an error occurs while creating a session.
	 */
	public static void launchCustomModeSession(final Context context, final String service,  final Map<String, String> parameters, final UrlCreationListener listener) {
		launchMyChartWebSession(context, "custommode", service, parameters, WPUser.getActiveIndex(), listener);
	}

	/**
	 * Creates an in-context session and requests a login token for it.
	 * @param context The method needs a context for the webview to create itself.
	 * @param path The desired page to navigate to.
	 * @param parameters The list of parameters to be passed to the WebSessionService. The keys in this map become the parameter names.
	 * @param listener A callback for when a new session is created or an error occurs while creating a session.
	 */
	public static void launchMyChartWebSession(final Context context, final String mode, final String path, final Map<String, String> parameters, final int patientIndex, final UrlCreationListener listener) {
		// The path goes first as a "mode" parameter, followed by the map entries in the map's
		// iteration order.
		final List<Parameter> loginParams = new ArrayList<>();
		if (!StringUtils.isNullOrEmpty(path)) {
			loginParams.add(new Parameter("mode", path));
		}
		// The parameters map must not be null.
		for (String key : parameters.keySet()) {
			loginParams.add(new Parameter(key, parameters.get(key)));
		}
		// The old session is reset first; the token is only requested from the listener callback
		// once the session reports back, and the success flag is not checked.
		WebSessionManager.endSession(context);
		WebSessionManager.addEventListenerWithReference(true, success ->
				LoginTokenManager.requestLoginTokenAndNotify(mode, loginParams, patientIndex, listener, success));
	}

	/**
	 * Adds a domain to the allow list of cookie domains
	 *
	 * @param domain The domain to add
	 */
	public static void addAllowedCookieDomain(String domain) {
		CookieAllowListManager.getInstance().addDomain(domain);
	}

	private static void requestLoginTokenAndNotify(String mode, List<Parameter> loginParams, int patientIndex, UrlCreationListener listener, boolean success) {
		try {
			requestLoginTokenWithoutActivity(mode, loginParams, true, patientIndex, new LoginTokenCallbackAdapter(listener));
		} catch (IOException e) {
			WebServiceResult errorInfo = new WebServiceResult();
			errorInfo.setException(e);
			// An IOException while building the request is reported through the same failure
			// callback as a service error.
			listener.onUrlCreationFailed(errorInfo);
		}
	}

	/**
	 * Where provided, this value will be added to the HTTP headers on in-context web session GET and POST requests.
	 * @param headerName The name of the HTTP header to add (ex: "Accept").
	 * @param headerValue The value of the HTTP header to add (ex: "application/json").
	 */
	public static boolean hasHeaderValue(String headerName, String headerValue) {
		return HttpHeaderFieldsManager.getInstance().setHeader(headerName, headerValue);
	}

	/**
	 * Returns whether NPP Mobile Optimized Web is enabled
	 * @param shouldCheckForJump a boolean indicating whether to check for the "NPP Mobile Optimized Web Jump" or "NPP Mobile Optimized Web" feature
	 * @return boolean True if the correct feature (NPP Mobile Optimized Web Jump or NPP Mobile Optimized Web) is enabled
	 */
	public static boolean isMobileOptimizedWebEnabled(boolean shouldCheckForJump){
		if (shouldCheckForJump) {
			// The jump feature only counts when mobile optimized web itself is also available.
			return WPUser.hasFeature(EpicServicesAvailable2018.NPP_MOBILE_OPTIMIZED_JUMP) && isMobileOptimizedWebAvailable();
		}
		else {
			return isMobileOptimizedWebAvailable();
		}
	}


	public static Map<String, String> getHttpHeaders() {
		return HttpHeaderFieldsManager.getInstance().getHeaders();
	}

	/**
	 * Returns whether or not a value will be added for a given HTTP header.
	 * @param headerName The name of the HTTP header to check (ex: "Accept").
	 * @return True if a value has been set for the given HTTP header.
	 */
	public static boolean hasHeaderName(String headerName) {
		return HttpHeaderFieldsManager.getInstance().hasHeader(headerName);
	}

	/**
	 * Return all the allowed cookie domains
	 *
	 * @return A Set of allowed domains
	 */
	public static Set<String> getAllowedCookieDomains() {
		return CookieAllowListManager.getInstance().getDomains();
	}

	/**
	 * Removes a domain from the allow list of cookie domains
	 *
	 * @param domain The domain to remove
	 */
	public static void removeAllowedCookieDomain(String domain) {
		CookieAllowListManager.getInstance().removeDomain(domain);
	}

	/**
	 * Removes a HTTP header from the Map of HTTP headers.
	 * @param headerName The name of the HTTP header to remove (ex: "Accept").
	 */
	public static void removeHttpHeader(String headerName) {
		HttpHeaderFieldsManager.getInstance().removeHeader(headerName);
	}

	/**
	 * Returns whether or not the Mobile Optimized Web feature is available.
	 * @return true if the Mobile Optimized Web feature is available; false if the Mobile Optimized Web feature is not available.
	 */
	public static boolean isMobileOptimizedWebAvailable() {
		return WPUser.hasFeature(EpicServicesAvailable2015.MobileOptimizedWeb);
	}

	/**
	 * Clears all the existing HTTP Headers from the Map of HTTP headers.
	 */
	public static void resetHttpHeaders() {
		HttpHeaderFieldsManager.getInstance().clearHeaders();
	}
}
