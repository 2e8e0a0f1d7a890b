// Feed item asking the user to confirm the email address and phone number notifications go to.
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.google.gson.annotations.SerializedName;

public class NotificationPreferencesFeedItem extends FeedItem {

    @SerializedName("Email")
    private String email;

    @SerializedName("Phone")
    private String phone;

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
