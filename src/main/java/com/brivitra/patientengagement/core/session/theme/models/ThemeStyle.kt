/*
 * A named style with a list of key and value attributes, built either by Gson from JSON or in code
 * through the setters.
 */
package com.brivitra.patientengagement.core.session.theme.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ThemeStyle: Serializable {
    @SerializedName("Name")
    private var name: String = ""

    @SerializedName("Attributes")
    private var attributes: List<ThemeStyleAttribute> = listOf()

    fun getAttributeValue(key: String): String? {
        for (attribute in attributes) {
            // The key lookup ignores case and returns the value of the first matching attribute,
            // or null when none matches.
            if (attribute.getKey().equals(key, ignoreCase = true)) {
                return attribute.getValue()
            }
        }
        return null
    }

    fun getAttributes(): List<ThemeStyleAttribute> {
        return attributes
    }

    fun getName(): String {
        return name
    }

    fun setAttributes(attributes: List<ThemeStyleAttribute>) {
        this.attributes = attributes
    }

    fun setName(name: String) {
        this.name = name
    }
}
