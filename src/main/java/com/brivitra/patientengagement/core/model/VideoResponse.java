// The how-to video the organization's server names for a video key: its title and the address it plays from.
package com.brivitra.patientengagement.core.model;

import com.google.gson.annotations.SerializedName;

public class VideoResponse {

    @SerializedName("Title")
    private String title;

    @SerializedName("VideoUrl")
    private String videoUrl;

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
