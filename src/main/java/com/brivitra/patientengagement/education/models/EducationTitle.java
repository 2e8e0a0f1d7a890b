// An education title assigned to the patient (the server's answer): its id, its text, the page the
// reader is on (-1 before the book is first opened) and whether every page is done.
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

public class EducationTitle {
    @SerializedName("ID")
    private String id;
    @SerializedName("Title")
    private String text;
    @SerializedName("ElementIndex")
    private int elementIndex = -1;
    @SerializedName("IsComplete")
    private boolean complete;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public void setElementIndex(int elementIndex) {
        this.elementIndex = elementIndex;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
