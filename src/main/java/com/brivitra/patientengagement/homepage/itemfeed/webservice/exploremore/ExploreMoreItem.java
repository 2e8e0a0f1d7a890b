// One Explore More suggestion of the home page feed; its seen id is audited when the suggestion is shown.
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.google.gson.annotations.SerializedName;

public class ExploreMoreItem {

    @SerializedName("SeenID")
    private String seenId;

    public String getSeenId() {
        return seenId;
    }
}
