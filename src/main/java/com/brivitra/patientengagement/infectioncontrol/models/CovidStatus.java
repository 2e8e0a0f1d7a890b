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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Gson fills each field from the JSON key in its SerializedName. Absent list keys read back as a
 * fresh empty list, and absent enum keys read back as Unknown, NotStarted or NoBanner, so callers
 * need no null checks for those. Absent boolean keys read as false and absent int keys as 0. The
 * object is Serializable so it can be handed around whole, but the transient response headers are
 * lost on serialization.
 */
public class CovidStatus implements Serializable {

    /**
     * Gson skips transient fields, so this map never comes from the JSON body; it holds only what
     * setResponseMetadata stores after parsing, and it is null until then.
     */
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
    /**
     * A primitive, so a missing IsReady key means not ready rather than unknown.
     */
    @SerializedName("IsReady")
    private boolean ready;
    @SerializedName("PdfInfo")
    private CovidPdfInfo pdfInfo;
    @SerializedName("PatientName")
    private String patientName;
    @SerializedName("DateOfBirth")
    private Date dateOfBirth;
    @SerializedName("MyChartBrandName")
    private String myChartBrandName;
    @SerializedName("SourceOrganizations")
    private List<PEOrganizationInfo> sourceOrganizations;
    @SerializedName("H2GErrorOrganizations")
    private List<PEOrganizationInfo> h2gErrorOrganizations;
    @SerializedName("TestingStatus")
    private CovidTestingStatus testingStatus;
    @SerializedName("IsTestResultEnabled")
    private boolean testResultEnabled;
    @SerializedName("IsResultOld")
    private boolean resultOld;
    /**
     * Zero when the server leaves the key out, which cannot be told apart from a real threshold of
     * zero days.
     */
    @SerializedName("OldResultThresholdDays")
    private int oldResultThresholdDays;
    @SerializedName("ShouldShowDisclaimer")
    private boolean showDisclaimer;
    @SerializedName("VaccineStatus")
    private CovidVaccineStatus vaccineStatus;
    @SerializedName("IsVaccineEnabled")
    private boolean vaccineEnabled;
    @SerializedName("HasVaccinations")
    private boolean hasVaccinations;
    @SerializedName("Vaccines")
    private List<CovidAdministeredVaccine> vaccines;
    @SerializedName("DoseCount")
    private int doseCount;
    @SerializedName("NextDate")
    private Date nextDate;
    @SerializedName("IsBooster")
    private boolean booster;
    @SerializedName("LastDoseDate")
    private Date lastDoseDate;
    @SerializedName("IsComplete")
    private boolean complete;
    @SerializedName("IsVaccinationSuccessful")
    private boolean vaccinationSuccessful;
    @SerializedName("NeedsReconciliation")
    private boolean needsReconciliation;
    @SerializedName("Details")
    private String details;
    /**
     * Unlike most fields, this one and the next have setters, so a newer query state can replace
     * what the status answer carried.
     */
    @SerializedName("QueryInfo")
    private QueryInfo queryInfo;
    @SerializedName("QueryAndSyncInfo")
    private QueryAndSyncInfo queryAndSyncInfo;
    @SerializedName("RegistryCodes")
    private List<String> registryCodes;
    @SerializedName("IsSyncRequired")
    private boolean syncRequired;
    @SerializedName("IsVaccineRequestSubmitted")
    private boolean vaccineRequestSubmitted;
    @SerializedName("HasPendingVaccineRequest")
    private boolean pendingVaccineRequest;
    /**
     * Three banner fields share one enum type: one for the whole card, one for the vaccination
     * part and one for the test result part.
     */
    @SerializedName("HealthCardUnavailableBannerType")
    private HealthCardUnavailableBannerType healthCardUnavailableBannerType;
    @SerializedName("VaccinationBannerType")
    private HealthCardUnavailableBannerType vaccinationBannerType;
    @SerializedName("TestResultBannerType")
    private HealthCardUnavailableBannerType testResultBannerType;
    @SerializedName("SkewedVaccinationCount")
    private int skewedVaccinationCount;
    @SerializedName("HealthWalletLink")
    private CovidResourceLink healthWalletLink;
    @SerializedName("ResourceLinks")
    private List<CovidResourceLink> resourceLinks;
    @SerializedName("PreviousScreenings")
    private List<CovidPreviousScreening> previousScreenings;
    @SerializedName("IsPdfAvailable")
    private boolean pdfAvailable;
    @SerializedName("HasPreloginData")
    private boolean preloginData;

    /**
     * The status request of the patient (&lt;Interconnect&gt;_2017/{PatientIndex}/InfectionControl/GetCovidStatus):
     * the base URL is the patient's, then the user's, then the default one.
     */
    public static WebService<CovidStatus> getStatusWebService(@Nullable PatientContext pc) {
        // Builds the request step by step. First the base URL, then the path with the patient
        // index, then the headers that depend on the user and organization, and last the JSON
        // processors.
        WebService<CovidStatus> service = new WebService<>(false);
        // Each fallback runs only while the URL so far is blank. A null context skips straight to
        // the default URL from UrlProvider.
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
        // Without a patient that carries an index, the literal "{PatientIndex}" stays in the path
        // unfilled. With index 3 the path ends in "3/InfectionControl/GetCovidStatus".
        String patientIndex = pc != null && pc.getPatient() instanceof IPEPatientIndex
                ? String.valueOf(((IPEPatientIndex) pc.getPatient()).getPatientIndex()) : "{PatientIndex}";
        Uri.Builder url = new Uri.Builder();
        // The base is used as already encoded, and "_2017" is glued straight onto it with no
        // slash, so a base ending in "Interconnect" becomes "Interconnect_2017". The next call
        // then adds its segments after a slash.
        url.encodedPath(baseUrl + "_2017");
        url.appendEncodedPath(patientIndex + "/InfectionControl/GetCovidStatus");
        service.setUrl(url.build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        // With no user, the request goes out without the MyChart authorization, locale and device
        // headers.
        if (pc != null && pc.getUser() != null) {
            service.setAuthorizationHeader("MyChart " + pc.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", pc.getUser().getCommandLocaleString());
            service.addHeader("X-Epic-DeviceID", pc.getUser().getDeviceID());
        }
        // The website header depends only on the organization, so it can be sent even when there
        // is no user.
        if (pc != null && pc.getOrganization() != null) {
            service.addHeader("X-Epic-WebsiteName", pc.getOrganization().getWebsiteName());
        }
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The response is parsed as JSON into CovidStatus, and the patient context is handed to
        // the processor along with the type.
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
        // When the field is set, the stored list itself is returned, so changes to it show up in
        // this status. The empty fallback is a new list each call, so additions to it are lost.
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

    /**
     * Replaces the stored PDF state outright. Nothing here checks it against isPdfAvailable.
     */
    public void setPdfInfo(@Nullable CovidPdfInfo pdfInfo) {
        this.pdfInfo = pdfInfo;
    }

    public String getPatientName() {
        return patientName;
    }

    @Nullable
    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public String getMyChartBrandName() {
        return myChartBrandName;
    }

    /** The name of the organization the status comes from. */
    @Nullable
    public String getOrgName() {
        // Null both when there is no organization and when the organization has no name.
        return organization != null ? organization.getOrganizationName() : null;
    }

    /** The organizations the status was put together from. */
    public List<PEOrganizationInfo> getSourceOrganizations() {
        return sourceOrganizations != null ? sourceOrganizations : new ArrayList<>();
    }

    /** The first source organization; call only when there is one. */
    public PEOrganizationInfo getPrimaryOrganization() {
        // Throws IndexOutOfBoundsException when the list is empty or the key was absent, because
        // the fallback is an empty list.
        return getSourceOrganizations().get(0);
    }

    /** The linked organizations whose data could not be loaded. */
    public List<PEOrganizationInfo> getH2GErrorOrganizations() {
        return h2gErrorOrganizations != null ? h2gErrorOrganizations : new ArrayList<>();
    }

    public CovidTestingStatus getTestingStatus() {
        // A missing or unmapped TestingStatus reads as Unknown.
        return testingStatus != null ? testingStatus : CovidTestingStatus.Unknown;
    }

    public boolean isTestResultEnabled() {
        return testResultEnabled;
    }

    /** Whether the latest result is older than the organization's threshold. */
    public boolean isResultOld() {
        return resultOld;
    }

    public int getOldResultThresholdDays() {
        return oldResultThresholdDays;
    }

    public boolean shouldShowDisclaimer() {
        return showDisclaimer;
    }

    public CovidVaccineStatus getVaccineStatus() {
        // A missing VaccineStatus reads as Unknown.
        return vaccineStatus != null ? vaccineStatus : CovidVaccineStatus.Unknown;
    }

    public boolean isVaccineEnabled() {
        return vaccineEnabled;
    }

    public boolean hasVaccinations() {
        return hasVaccinations;
    }

    /** The vaccine doses on record, oldest first. */
    public List<CovidAdministeredVaccine> getVaccines() {
        return vaccines != null ? vaccines : new ArrayList<>();
    }

    public int getDoseCount() {
        return doseCount;
    }

    /** When the next dose (or booster) is due, if known. */
    @Nullable
    public Date getNextDate() {
        return nextDate;
    }

    public boolean isBooster() {
        return booster;
    }

    @Nullable
    public Date getLastDoseDate() {
        return lastDoseDate;
    }

    /** Whether the vaccination series counts as complete. */
    public boolean isComplete() {
        return complete;
    }

    public boolean isVaccinationSuccessful() {
        return vaccinationSuccessful;
    }

    public boolean needsReconciliation() {
        return needsReconciliation;
    }

    /** Where the patient enters vaccine details themselves; blank when that isn't offered. */
    public String getDetails() {
        return details;
    }

    @Nullable
    public QueryInfo getQueryInfo() {
        return queryInfo;
    }

    public void setQueryInfo(QueryInfo queryInfo) {
        this.queryInfo = queryInfo;
    }

    @Nullable
    public QueryAndSyncInfo getQueryAndSyncInfo() {
        return queryAndSyncInfo;
    }

    public void setQueryAndSyncInfo(QueryAndSyncInfo queryAndSyncInfo) {
        this.queryAndSyncInfo = queryAndSyncInfo;
    }

    /** The immunization registries a query and sync asks. */
    public List<String> getRegistryCodes() {
        // Empty when the server sends no registry codes.
        return registryCodes != null ? registryCodes : new ArrayList<>();
    }

    public boolean isSyncRequired() {
        return syncRequired;
    }

    public boolean isVaccineRequestSubmitted() {
        return vaccineRequestSubmitted;
    }

    public boolean hasPendingVaccineRequest() {
        return pendingVaccineRequest;
    }

    public HealthCardUnavailableBannerType getHealthCardUnavailableBannerType() {
        // Like the two getters after it, falls back to NoBanner, so a missing key shows no notice.
        return healthCardUnavailableBannerType != null ? healthCardUnavailableBannerType : HealthCardUnavailableBannerType.NoBanner;
    }

    public HealthCardUnavailableBannerType getVaccinationBannerType() {
        return vaccinationBannerType != null ? vaccinationBannerType : HealthCardUnavailableBannerType.NoBanner;
    }

    public HealthCardUnavailableBannerType getTestResultBannerType() {
        return testResultBannerType != null ? testResultBannerType : HealthCardUnavailableBannerType.NoBanner;
    }

    /** How many vaccinations could not be put on the health card. */
    public int getSkewedVaccinationCount() {
        return skewedVaccinationCount;
    }

    @Nullable
    public CovidResourceLink getHealthWalletLink() {
        return healthWalletLink;
    }

    public List<CovidResourceLink> getResourceLinks() {
        // Same fallback rule as the other lists: the stored list when set, otherwise a new empty
        // one.
        return resourceLinks != null ? resourceLinks : new ArrayList<>();
    }

    public List<CovidPreviousScreening> getPreviousScreenings() {
        return previousScreenings != null ? previousScreenings : new ArrayList<>();
    }

    public boolean hasScreenings() {
        // False both for an empty list and for a missing PreviousScreenings key.
        return !getPreviousScreenings().isEmpty();
    }

    public boolean isPdfAvailable() {
        return pdfAvailable;
    }

    /** Whether the status holds what the status before sign-in shows. */
    public boolean hasPreloginData() {
        return preloginData;
    }
}
