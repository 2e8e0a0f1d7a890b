/*
 * Holds the result of an authenticate call: a login status plus user, server and login config
 * models, all read from one JSON object. Implementing GsonUtil.IGsonTypeAdapter lets a caller pass
 * in a GsonBuilder, and modifyBuilder registers a private deserializer for this class on it. That
 * deserializer reads the status from the "Status" field, then parses the whole object once for
 * each model, so each model picks out only the fields its own class maps.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.login.utilities.LoginStatus
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

class AuthenticateResponse(val loginStatus: LoginStatus, var userData: MyChartUser,
                           val serverData: ServerConfigData, internal val loginData: LoginConfigData,
                           internal var loginState: LoginState = LoginState()): GsonUtil.IGsonTypeAdapter {

    /**
     * Builds an empty response with status Failed and default-constructed models.
     */
    constructor() : this(LoginStatus.Failed, MyChartUser(), ServerConfigData(), LoginConfigData())

    override fun modifyBuilder(builder: GsonBuilder) {
        builder.registerTypeAdapter(AuthenticateResponse::class.java, AuthenticateResponseDeserializer())
    }

    private class AuthenticateResponseDeserializer : JsonDeserializer<AuthenticateResponse> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AuthenticateResponse {
            val gson: Gson = GsonUtil.createGson()
            // If json is null or not an object, the safe calls pass null here and the status falls
            // back to Failed.
            val status: LoginStatus = gson.fromJson((json as? JsonObject)?.get("Status"), LoginStatus::class.java) ?: LoginStatus.Failed
            // The same top-level object feeds all three models below, so they draw on one shared
            // set of JSON field names.
            val user: MyChartUser = gson.fromJson(json, MyChartUser::class.java)
            val serverConfigData: ServerConfigData = gson.fromJson(json, ServerConfigData::class.java)
            val loginConfigData : LoginConfigData = gson.fromJson(json, LoginConfigData::class.java)

            // loginState is not passed, so every deserialized response starts with all twelve
            // LoginState flags false.
            return AuthenticateResponse(status, user, serverConfigData, loginConfigData)
        }
    }

    data class LoginState(var termsAndConditionsSuccessful: Boolean = false, var isPreloadPatientAndUserImagesDone: Boolean = false,
                          var twoFactorSuccessful: Boolean = false, var passwordExpiredSuccessful: Boolean = false,
                          var secondaryLoginSetupSuccessful: Boolean = false, var pushNotificationSetupSuccessful: Boolean = false,
                          var isGetPatientAccessDone: Boolean = false, var isMyChartRefAsyncLoginDone: Boolean = false,
                          var isBrandingSettingsLoadedDone: Boolean = false, var isCustomStringsLoadingDone: Boolean = false,
                          var oidcFederatedLogoutRequested: Boolean = false, var fullPatientAccessDone: Boolean = false)
}
