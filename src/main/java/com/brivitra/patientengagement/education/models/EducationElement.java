// An element of an education book (the server's answer): a chapter with its pages, or a page, with the
// patient's status history.
package com.brivitra.patientengagement.education.models;

import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.enums.ElementKind;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EducationElement {
    @SerializedName("ElementID")
    private String elementId;
    @SerializedName("IedID")
    private String iedId;
    @SerializedName("IedKey")
    private String iedKey;
    @SerializedName("Title")
    private String displayTitle;
    @SerializedName("Kind")
    private ElementKind kind;
    @SerializedName("Children")
    private List<EducationElement> children;
    @SerializedName("StatusHistory")
    private List<EducationStatus> statusHistory = new ArrayList<>();

    public String getElementId() {
        return elementId;
    }

    public String getIedId() {
        return iedId;
    }

    public String getIedKey() {
        return iedKey;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public ElementKind getKind() {
        return kind;
    }

    public List<EducationElement> getChildren() {
        return children;
    }

    public List<EducationStatus> getStatusHistory() {
        return statusHistory;
    }

    /** The latest status given, or null when there is none. */
    public EducationStatusEnum getStatus() {
        return statusHistory.isEmpty() ? null : statusHistory.get(statusHistory.size() - 1).getStatus();
    }

    /** The share of this chapter's pages marked done, from 0 to 1. */
    public double getCompletionPercent() {
        if (children == null || children.isEmpty()) {
            return 0;
        }
        int done = 0;
        for (EducationElement child : children) {
            if (child.getStatus() == EducationStatusEnum.Done) {
                done++;
            }
        }
        return (double) done / children.size();
    }
}
