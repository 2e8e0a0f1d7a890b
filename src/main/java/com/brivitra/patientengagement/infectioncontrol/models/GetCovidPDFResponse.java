// The answer to the COVID record PDF request: the document's state.
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public class GetCovidPDFResponse {
    @SerializedName("PdfInfo")
    private CovidPdfInfo pdfInfo;

    public CovidPdfInfo getPdfInfo() {
        return pdfInfo;
    }
}
