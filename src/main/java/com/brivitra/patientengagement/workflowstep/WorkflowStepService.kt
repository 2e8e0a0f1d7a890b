// Web service of the workflow step screen: the current step of an encounter
// (<Interconnect>_2017/{PatientIndex}/WorkflowStep/GetCurrentWorkflowStep).
package com.brivitra.patientengagement.workflowstep

import android.net.Uri
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPEPatientIndex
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
import com.brivitra.patientengagement.workflowstep.models.GetCurrentWorkflowStepResponse

/**
 * Builder of the step request, reached through one shared instance; getCurrentWorkflowStep only
 * configures and returns a new WebService.
 */
class WorkflowStepService private constructor() {

    /**
     * Asks for the current workflow step of the encounter [csn] at the organization [orgName].
     * The base URL is the encounter's, then the patient's, then the user's, then the default one.
     */
    fun getCurrentWorkflowStep(ec: EncounterContext?, csn: String, orgName: String): IWebService<GetCurrentWorkflowStepResponse> {
        val service = WebService<GetCurrentWorkflowStepResponse>(false)
        // The encounter's own URL is tried first here, ahead of the patient, user and default
        // URLs, each used only while the value so far is blank.
        var baseUrl: String? = ec?.encounter?.getWebServiceUrl(UrlType.Interconnect)
        if (StringUtils.isBlank(baseUrl)) baseUrl = ec?.patient?.getWebServiceUrl(UrlType.Interconnect)
        if (StringUtils.isBlank(baseUrl)) baseUrl = ec?.user?.getWebServiceUrl(UrlType.Interconnect)
        if (StringUtils.isBlank(baseUrl)) baseUrl = UrlProvider.getInstance().getWebServiceUrl(UrlType.Interconnect)
        // A patient without IPEPatientIndex leaves the literal {PatientIndex} text in the path.
        val patientIndex = (ec?.patient as? IPEPatientIndex)?.patientIndex?.toString() ?: "{PatientIndex}"
        // The suffix _2017 is joined onto the base string itself; for example, base B with index 3
        // gives B_2017/3/WorkflowStep/GetCurrentWorkflowStep.
        val url = Uri.Builder().encodedPath(baseUrl + "_2017")
            .appendEncodedPath("$patientIndex/WorkflowStep/GetCurrentWorkflowStep")
        service.setUrl(url.build().toString())
        // No caller-supplied agent is accepted; the shared provider's agent is always used.
        service.setUserAgent(UserAgentProvider.getInstance().userAgent)
        // The token, locale and device headers are set only when the context has a user.
        ec?.user?.let {
            service.setAuthorizationHeader("MyChart " + it.getToken(TokenType.MyChart))
            service.addHeader("X-Epic-Locale", it.commandLocaleString)
            service.addHeader("X-Epic-DeviceID", it.deviceID)
        }
        // The website name header is added only when an organization is present.
        ec?.organization?.let { service.addHeader("X-Epic-WebsiteName", it.websiteName) }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
        service.setResponseProcessor(
            WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetCurrentWorkflowStepResponse::class.java, ec)
        )
        // The CSN comes from the csn argument, not from ec, so the caller keeps the two naming the
        // same encounter.
        service.addParameter("CSN", csn)
        service.addParameter("OrganizationName", orgName)
        return service
    }

    companion object {
        private val instance = WorkflowStepService()

        @JvmStatic
        fun getInstance(): WorkflowStepService = instance
    }
}
