// What an element of an education book is: the book's title, a chapter, or a page to read.
package com.brivitra.patientengagement.education.enums;

import com.google.gson.annotations.SerializedName;

public enum ElementKind {
    @SerializedName("1") Title,
    @SerializedName("2") Chapter,
    @SerializedName("3") Page
}
