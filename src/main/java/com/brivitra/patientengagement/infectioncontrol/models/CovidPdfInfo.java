// The state of the patient's COVID record PDF on the server: still being made, made (with its document id), or failed.
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public class CovidPdfInfo implements java.io.Serializable {

    /** Where the server is with the document. */
    public enum Status {
        Unknown,
        GeneratingDocument,
        DocumentGenerated,
        Failed
    }

    @SerializedName("Status")
    private Status status;
    @SerializedName("DocumentID")
    private String documentId;

    public Status getStatus() {
        return status != null ? status : Status.Unknown;
    }

    public String getDocumentId() {
        return documentId;
    }
}
