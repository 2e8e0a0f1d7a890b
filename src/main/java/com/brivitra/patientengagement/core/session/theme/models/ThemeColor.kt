/*
 * One key and value pair in a theme's color list, read from the "Key" and "Value" JSON fields;
 * both default to empty strings when absent.
 */
package com.brivitra.patientengagement.core.session.theme.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ThemeColor: Serializable {
    @SerializedName("Key")
    private var key: String = ""

    @SerializedName("Value")
    private var value: String = ""

    fun getKey(): String {
        return key
    }

    fun getValue(): String {
        return value
    }
}
