/*
 * Gson payload describing the current device and app, built from the user and device utilities.
 * Every field is computed once, when the object is constructed.
 */
package com.brivitra.patientengagement.authentication.models

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.utilities.DeviceUtil
import com.google.gson.annotations.SerializedName

internal class TrustedDevice(user: IPEUser)
{
    @SerializedName("ID")
    val id : String = DeviceUtil.getID(user)
    @SerializedName("Name")
    val name : String = DeviceUtil.getName()
    @SerializedName("Model")
    val model : String = DeviceUtil.getModel()
    /**
     * Empty when no application component API is registered or it yields no user agent.
     */
    @SerializedName("App")
    val appID : String = ComponentAPIProvider
        .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.getUserAgent() ?: ""
}
