// The patient's response to an education point; its code is the one the web page and the server use
// (0 Unread, 1 Read, 2 Done, 3 Hidden, 4 Question, as the status broadcast numbers them).
package com.brivitra.patientengagement.education.enums;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public enum EducationStatusEnum {
    @SerializedName("0") Unread,
    @SerializedName("1") Read,
    @SerializedName("2") Done,
    @SerializedName("3") Hidden,
    @SerializedName("4") Question;

    /** The status's code; an element without a status counts as Unread. */
    public static String getStatusCode(@Nullable EducationStatusEnum status) {
        return String.valueOf((status != null ? status : Unread).ordinal());
    }
}
