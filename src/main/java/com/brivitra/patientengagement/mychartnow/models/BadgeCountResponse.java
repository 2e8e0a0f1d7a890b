package com.brivitra.patientengagement.mychartnow.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-populated response of Now/GetBadgeCount: the badge count of one MyChart Now activity.
 */
public class BadgeCountResponse {
    @SerializedName("BadgeCount")
    private int _badgeCount;

    public int getBadgeCount() {
        return _badgeCount;
    }
}
