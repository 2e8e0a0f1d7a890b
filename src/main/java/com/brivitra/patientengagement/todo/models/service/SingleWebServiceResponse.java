package com.brivitra.patientengagement.todo.models.service;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-populated response of the to-do services that only report whether they succeeded.
 */
public class SingleWebServiceResponse {
    @SerializedName("Success")
    private boolean _success;

    public boolean isSuccess() {
        return _success;
    }
}
