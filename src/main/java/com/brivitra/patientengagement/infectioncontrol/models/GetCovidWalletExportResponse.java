// The answer to the health wallet export request: the exported record, as the text of the file shared to a wallet app.
package com.brivitra.patientengagement.infectioncontrol.models;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.infectioncontrol.webservice.CovidWebServiceFactory;
import com.google.gson.annotations.SerializedName;

public class GetCovidWalletExportResponse {
    @SerializedName("ExportData")
    private String exportData;

    /** The export request for the chosen vaccinations and test results. */
    public static WebService<GetCovidWalletExportResponse> getWalletExport(@Nullable PatientContext pc, boolean isVaccineExternal, @Nullable String vaccineOrgId,
                                                                           boolean isTestExternal, @Nullable String testResultOrgId) {
        WebService<GetCovidWalletExportResponse> service = CovidWebServiceFactory.create(pc, "GetCovidWalletExport", GetCovidWalletExportResponse.class);
        service.addParameter("IsVaccineExternal", isVaccineExternal);
        service.addParameter("VaccineOrganizationID", vaccineOrgId);
        service.addParameter("IsTestResultExternal", isTestExternal);
        service.addParameter("TestResultOrganizationID", testResultOrgId);
        return service;
    }

    public String getExportData() {
        return exportData;
    }
}
