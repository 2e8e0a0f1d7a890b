/*
 * Turns the raw XML token reply into a GetLoginTokenResponse and passes it to a
 * UrlCreationListener. Errors are forwarded unchanged, and the isExternal flag is not used.
 */
package epic.mychart.android.library.webapp;

import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.utilities.XmlUtils;

class LoginTokenCallbackAdapter implements LoginTokenManager.TokenRequestListener {

	@Override public void onError(WebServiceResult errorInfo) {	listener.onUrlCreationFailed(errorInfo); }

	@Override public void onSuccess(String xml, boolean isExternal) {
		// Parses from the GetMyChartLoginTokenResponse root element.
		GetLoginTokenResponse loginResponse = (GetLoginTokenResponse) XmlUtils.parseObject(xml, "GetMyChartLoginTokenResponse", GetLoginTokenResponse.class);
		listener.onUrlCreated(loginResponse);
	}

	private final LoginTokenManager.UrlCreationListener listener;

	LoginTokenCallbackAdapter(LoginTokenManager.UrlCreationListener listener) {
		this.listener = listener;
	}
}
