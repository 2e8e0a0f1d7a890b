/*
 * Builds, but does not run, a JSON call that sets the signed-in user's preview features opt-in
 * flag, through one shared provider instance. getService returns null when the context has no
 * user. Otherwise it takes the user's Interconnect URL, or the default one when that is null or
 * empty. It adds the user's MyChart token, locale and device ID to the request and puts the
 * requested value in the OptIn parameter.
 */
package epic.mychart.android.library.accountsettings

import android.net.Uri
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.IWebService
import com.brivitra.patientengagement.core.webservice.UrlProvider
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.core.webservice.annotation.UrlType

/**
 * Builds the web service that opts the signed-in user in or out of preview features (JSON, on the
 * user's Interconnect URL, as the community services are built).
 */
internal class PreviewFeaturesWebServiceProvider {

    fun getService(userContext: UserContext, enabled: Boolean): IWebService<PreviewFeaturesSetResponse>? {
        // Without a signed-in user there is no token or URL to use, so no service is built.
        val user = userContext.user ?: return null
        val url = user.getWebServiceUrl(UrlType.Interconnect)
        val base = if (StringUtils.isNullOrEmpty(url)) UrlProvider.getInstance().getDefaultUrl(UrlType.Interconnect) else url
        val service = WebService<PreviewFeaturesSetResponse>(false)
        // "_2019" is joined to the base with no separator, and setPreviewFeaturesOptIn then
        // follows as its own encoded path segment.
        service.setUrl(Uri.Builder().encodedPath(base + "_2019").appendEncodedPath("setPreviewFeaturesOptIn").build().toString())
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent())
        service.setAuthorization("MyChart " + user.getToken(TokenType.MyChart))
        service.addHeader("X-Epic-Locale", user.getCommandLocaleString())
        service.addHeader("X-Epic-DeviceID", user.getDeviceID())
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, PreviewFeaturesSetResponse::class.java, userContext))
        service.addParameter("OptIn", enabled)
        return service
    }

    companion object {
        private val instance = PreviewFeaturesWebServiceProvider()

        fun getInstance(): PreviewFeaturesWebServiceProvider = instance
    }
}
