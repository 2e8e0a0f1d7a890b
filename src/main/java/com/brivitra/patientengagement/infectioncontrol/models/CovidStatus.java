// The patient's COVID status as the organization's server reports it, with the headers of the answer that brought it.
package com.brivitra.patientengagement.infectioncontrol.models;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CovidStatus {

    @Nullable
    private transient Map<String, List<String>> responseMetadata;
    @SerializedName("Organization")
    private PEOrganizationInfo organization;
    @SerializedName("TestResultOrganization")
    private PEOrganizationInfo testResultOrganization;
    @SerializedName("TestResults")
    private List<CovidTestResult> testResults;
    @SerializedName("ReportUrl")
    private String reportUrl;
    @SerializedName("DocumentUrl")
    private String documentUrl;
    @SerializedName("IsReady")
    private boolean ready;
    @SerializedName("PdfInfo")
    private CovidPdfInfo pdfInfo;

    /**
     * The status request of the patient (&lt;Interconnect&gt;_2017/{PatientIndex}/InfectionControl/GetCovidStatus):
     * the base URL is the patient's, then the user's, then the default one.
     */
    public static WebService<CovidStatus> getStatusWebService(@Nullable PatientContext pc) {
        WebService<CovidStatus> service = new WebService<>(false);
        String baseUrl = null;
        if (pc != null && pc.getPatient() != null) {
            baseUrl = pc.getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isBlank(baseUrl) && pc != null && pc.getUser() != null) {
            baseUrl = pc.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getWebServiceUrl(UrlType.Interconnect);
        }
        String patientIndex = pc != null && pc.getPatient() instanceof IPEPatientIndex
                ? String.valueOf(((IPEPatientIndex) pc.getPatient()).getPatientIndex()) : "{PatientIndex}";
        Uri.Builder url = new Uri.Builder();
        url.encodedPath(baseUrl + "_2017");
        url.appendEncodedPath(patientIndex + "/InfectionControl/GetCovidStatus");
        service.setUrl(url.build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        if (pc != null && pc.getUser() != null) {
            service.setAuthorizationHeader("MyChart " + pc.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", pc.getUser().getCommandLocaleString());
            service.addHeader("X-Epic-DeviceID", pc.getUser().getDeviceID());
        }
        if (pc != null && pc.getOrganization() != null) {
            service.addHeader("X-Epic-WebsiteName", pc.getOrganization().getWebsiteName());
        }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, CovidStatus.class, pc));
        return service;
    }

    public void setResponseMetadata(@Nullable Map<String, List<String>> responseMetadata) {
        this.responseMetadata = responseMetadata;
    }

    /** The organization the status comes from. */
    @Nullable
    public PEOrganizationInfo getOrganization() {
        return organization;
    }

    /** The organization of the test results, where a result names none of its own. */
    @Nullable
    public PEOrganizationInfo getTestResultOrganization() {
        return testResultOrganization;
    }

    /** The patient's COVID tests, most recent first. */
    public List<CovidTestResult> getTestResults() {
        return testResults != null ? testResults : new ArrayList<>();
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    /** Whether the status (and its health card) is ready to show. */
    public boolean isReady() {
        return ready;
    }

    /** The record PDF last made for this status, if any. */
    @Nullable
    public CovidPdfInfo getPdfInfo() {
        return pdfInfo;
    }

    public void setPdfInfo(@Nullable CovidPdfInfo pdfInfo) {
        this.pdfInfo = pdfInfo;
    }
}
