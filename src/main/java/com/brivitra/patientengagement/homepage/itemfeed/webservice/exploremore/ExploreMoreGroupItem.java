// The Explore More group of a feed subject: the suggestions shown under it.
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExploreMoreGroupItem {

    @SerializedName("Items")
    private List<ExploreMoreItem> items;

    public List<ExploreMoreItem> getItems() {
        return items != null ? items : new ArrayList<>();
    }
}
