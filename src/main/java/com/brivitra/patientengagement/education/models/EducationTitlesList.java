// The education titles of a patient or a hospital stay (the server's answer).
package com.brivitra.patientengagement.education.models;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EducationTitlesList {
    @SerializedName("Titles")
    private List<EducationTitle> titles = new ArrayList<>();

    public List<EducationTitle> getTitles() {
        return titles;
    }

    /** The title with the given id, or null. */
    public EducationTitle findTitle(String titleId) {
        for (EducationTitle title : titles) {
            if (StringUtils.equalsNullSafe(title.getId(), titleId)) {
                return title;
            }
        }
        return null;
    }
}
