// Request body of the Explore More audit: the seen ids of the Explore More items the user was shown.
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import java.util.ArrayList;
import java.util.List;

public class AuditExploreMoreViewRequest {

    private final List<String> seenIds;

    public AuditExploreMoreViewRequest(List<String> seenIds) {
        this.seenIds = seenIds != null ? seenIds : new ArrayList<>();
    }

    public List<String> getSeenIds() {
        return seenIds;
    }
}
