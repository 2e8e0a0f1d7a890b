// Web services of the after-visit summaries: the bedside summaries of an encounter and the audit of a viewed document
// (<Interconnect>_2017/{PatientIndex}/Visits/...).
package com.brivitra.patientengagement.visits

import android.net.Uri
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.EmptyResponse
import com.brivitra.patientengagement.core.webservice.IWebService
import com.brivitra.patientengagement.core.webservice.UrlProvider
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import com.brivitra.patientengagement.visits.models.GetBedsideAfterVisitSummariesResponse

/**
 * Builder of configured web service objects with no state of its own, reached through the one
 * shared instance; each call returns a new WebService, and nothing here sends the request.
 */
class AvsRequests private constructor() {

    /** The after-visit summaries shared at the bedside for the encounter of [ec]. */
    fun getBedsideSummaries(ec: EncounterContext?, userAgent: String, includeViewed: Boolean): IWebService<GetBedsideAfterVisitSummariesResponse> {
        // The encounter context is used as a PatientContext, so the URL and headers come from its
        // patient, user and organization, not from the encounter itself.
        val service = createService(ec, userAgent, "Visits/GetBedsideAfterVisitSummaries", GetBedsideAfterVisitSummariesResponse::class.java)
        // Through ec?. the CSN and UCI values are null when ec or its encounter is null.
        service.addParameter("CSN", ec?.encounter?.identifier)
        service.addParameter("UCI", ec?.encounter?.secondaryIdentifier)
        service.addParameter("IncludeViewed", includeViewed)
        return service
    }

    /** Records that the document [dcsID] was viewed, with the encounter it was opened from. */
    fun trackDocumentView(pc: PatientContext?, userAgent: String, dcsID: String, csn: String, secondaryIdentifier: String): IWebService<EmptyResponse> {
        // Unlike getBedsideSummaries, the encounter identifiers come from the arguments, not from
        // the context.
        val service = createService(pc, userAgent, "Visits/TrackDocumentView", EmptyResponse::class.java)
        service.addParameter("DcsID", dcsID)
        service.addParameter("CSN", csn)
        service.addParameter("UCI", secondaryIdentifier)
        return service
    }

    /** The base URL is the patient's, then the user's, then the default one. */
    private fun <T> createService(pc: PatientContext?, userAgent: String, path: String, responseClass: Class<T>): IWebService<T> {
        val service = WebService<T>(false)
        // Each step is tried only while the value so far is blank per StringUtils.isBlank; for
        // example, an empty patient URL moves on to the user's URL.
        var baseUrl: String? = pc?.patient?.getWebServiceUrl(UrlType.Interconnect)
        if (StringUtils.isBlank(baseUrl)) baseUrl = pc?.user?.getWebServiceUrl(UrlType.Interconnect)
        if (StringUtils.isBlank(baseUrl)) baseUrl = UrlProvider.getInstance().getWebServiceUrl(UrlType.Interconnect)
        // Only a patient that implements IPEPatientIndex supplies an index; otherwise the literal
        // text {PatientIndex} stays in the path.
        val patientIndex = (pc?.patient as? IPEPatientIndex)?.patientIndex?.toString() ?: "{PatientIndex}"
        // The suffix _2017 is joined straight onto the base string, not added as a new segment;
        // for example, base B with index 3 gives B_2017/3/Visits/TrackDocumentView.
        service.setUrl(Uri.Builder().encodedPath(baseUrl + "_2017").appendEncodedPath("$patientIndex/$path").build().toString())
        // A blank userAgent argument falls back to the shared provider's agent.
        service.setUserAgent(if (StringUtils.isBlank(userAgent)) UserAgentProvider.getInstance().userAgent else userAgent)
        // Without a user, no Authorization, locale or device header is set; the token is sent with
        // the MyChart scheme word in front.
        pc?.user?.let {
            service.setAuthorizationHeader("MyChart " + it.getToken(TokenType.MyChart))
            service.addHeader("X-Epic-Locale", it.commandLocaleString)
            service.addHeader("X-Epic-DeviceID", it.deviceID)
        }
        // The website name header is added only when the context has an organization.
        pc?.organization?.let { service.addHeader("X-Epic-WebsiteName", it.websiteName) }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
        // The context is handed to the JSON response processor along with the class to parse into.
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, pc))
        return service
    }

    companion object {
        /**
         * Created once when the companion is first loaded, so every caller shares it.
         */
        private val instance = AvsRequests()

        @JvmStatic
        fun getInstance(): AvsRequests = instance
    }
}
