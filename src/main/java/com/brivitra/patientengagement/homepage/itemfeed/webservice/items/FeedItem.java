// One item of the home page feed as the server sends it: its topic and, for items from other organizations, where it came from.
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.google.gson.annotations.SerializedName;

public class FeedItem {

    @SerializedName("TopicID")
    private int topicId;

    @SerializedName("CareEverywhereInformation")
    private CareEverywhereInformation careEverywhereInformation;

    public int getTopicId() {
        return topicId;
    }

    public CareEverywhereInformation getCareEverywhereInformation() {
        return careEverywhereInformation;
    }

    /**
     * The organization an item came from, and whether that is another organization than the user's own.
     */
    public static class CareEverywhereInformation {

        @SerializedName("IsExternal")
        private boolean isExternal;

        @SerializedName("OrganizationID")
        private String organizationID;

        public boolean isExternal() {
            return isExternal;
        }

        public String getOrganizationID() {
            return organizationID;
        }
    }
}
