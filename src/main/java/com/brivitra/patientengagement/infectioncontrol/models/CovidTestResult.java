// One COVID test of the patient in the status answer: what was tested, where, when, and its state.
package com.brivitra.patientengagement.infectioncontrol.models;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson fills the fields from the test entries of the status answer. Time zones, group and
 * organization are optional, and the has and is helpers test for them.
 */
public class CovidTestResult implements java.io.Serializable {
    @SerializedName("TestName")
    private String testName;
    @SerializedName("PerformedBy")
    private String performedBy;
    @SerializedName("TestingStatus")
    private CovidTestingStatus testingStatus;
    @SerializedName("CollectedInstant")
    private Date collectedInstant;
    @SerializedName("CollectedTimeZone")
    private String collectedTimeZone;
    /**
     * The JSON key is ResultedInstant even though the field and getter say date.
     */
    @SerializedName("ResultedInstant")
    private Date resultedDate;
    @SerializedName("ResultedTimeZone")
    private String resultedTimeZone;
    @SerializedName("HoursAgo")
    private String hoursAgo;
    @SerializedName("HasResultDetails")
    private boolean hasResultDetails;
    @SerializedName("OrderID")
    private String orderId;
    @SerializedName("GroupID")
    private String groupId;
    @SerializedName("Organization")
    private PEOrganizationInfo organization;

    public String getTestName() {
        return testName;
    }

    public String getPerformedBy() {
        return performedBy;
    }

    public CovidTestingStatus getTestingStatus() {
        // A missing state reads as Unknown, so isResulted is false for it.
        return testingStatus != null ? testingStatus : CovidTestingStatus.Unknown;
    }

    @Nullable
    public Date getCollectedInstant() {
        return collectedInstant;
    }

    public String getCollectedTimeZone() {
        return collectedTimeZone;
    }

    public boolean hasCollectedTimeZone() {
        // Null, empty and blank all count as having no zone, as StringUtils.isBlank decides it.
        return !StringUtils.isBlank(collectedTimeZone);
    }

    @Nullable
    public Date getResultedDate() {
        return resultedDate;
    }

    public String getResultedTimeZone() {
        return resultedTimeZone;
    }

    public boolean hasResultedTimeZone() {
        return !StringUtils.isBlank(resultedTimeZone);
    }

    /** Hours since the result as the server counts them; blank when it gives none. */
    public String getHoursAgo() {
        return hoursAgo;
    }

    public boolean hasResultDetails() {
        return hasResultDetails;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getGroupId() {
        return groupId;
    }

    /** A grouped result opens on its whole group. */
    public boolean isGrouped() {
        // Any non-blank group id marks the result as grouped. A null or blank id means it stands
        // alone.
        return !StringUtils.isBlank(groupId);
    }

    /** The organization that performed the test, or null for the patient's own one. */
    @Nullable
    public PEOrganizationInfo getOrganization() {
        return organization;
    }

    public String getOrganizationName() {
        // Returns "" where getOrganization would give null, so the result can go straight into
        // text.
        return organization != null ? organization.getOrganizationName() : "";
    }
}
