/*
 * One mutable key and value pair of a style; the setters let the override screen change a value in
 * place after the settings are built or loaded.
 */
package com.brivitra.patientengagement.core.session.theme.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ThemeStyleAttribute: Serializable {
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

    fun setKey(key: String) {
        this.key = key
    }

    fun setValue(value: String) {
        this.value = value
    }
}
