// Server response of the home page feed request: the feed's subjects and the organizations they came from.
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.webservice.IH2GEnabledWebResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMixedItemFeedResponse implements IH2GEnabledWebResponse<PEOrganizationInfo> {

    @SerializedName("Subjects")
    private List<Subject> subjects;

    @SerializedName("Organizations")
    private List<PEOrganizationInfo> organizationInfoList;

    public List<Subject> getSubjects() {
        return subjects;
    }

    /**
     * @return the organizations the feed's items came from (null when the server names none)
     */
    public List<PEOrganizationInfo> getOrganizationInfoList() {
        return organizationInfoList;
    }
}
