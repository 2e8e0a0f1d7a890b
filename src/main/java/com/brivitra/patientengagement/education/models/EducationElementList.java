// The contents of an education book (the server's answer): its chapters, each holding its pages.
package com.brivitra.patientengagement.education.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EducationElementList {
    @SerializedName("Elements")
    private List<EducationElement> chapters = new ArrayList<>();
    @SerializedName("SkipTableOfContents")
    private boolean skipTableOfContents;

    /** The book's pages in reading order: the pages of each chapter in turn. */
    public List<EducationElement> getElements() {
        List<EducationElement> pages = new ArrayList<>();
        for (EducationElement chapter : chapters) {
            if (chapter.getChildren() != null) {
                pages.addAll(chapter.getChildren());
            }
        }
        return pages;
    }

    /** The book's chapters, as the table of contents lists them. */
    public List<EducationElement> getElements(Context context) {
        return chapters;
    }

    public boolean shouldSkipTableOfContents() {
        return skipTableOfContents;
    }
}
