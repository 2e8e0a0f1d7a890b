// One context value sent with an extensible link request (the request's ContextDictionary).
package com.brivitra.patientengagement.core.extensibility.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson serializes this entry under the Type, Name, Value and IsEncrypted keys; the four final
 * fields are set only by the constructor and have no getters, so serialization is the only way
 * they are read.
 */
public class ExtensibilityContextItem {

    @SerializedName("Type")
    private final String type;

    @SerializedName("Name")
    private final String name;

    @SerializedName("Value")
    private final String value;

    @SerializedName("IsEncrypted")
    private final boolean encrypted;

    public ExtensibilityContextItem(String type, String name, String value, boolean encrypted) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.encrypted = encrypted;
    }
}
