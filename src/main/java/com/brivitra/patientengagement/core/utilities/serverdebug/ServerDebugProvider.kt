/*
 * Builds two debug headers from an identifier, app name, platform name and device name. A shared
 * instance holds these values, and configure replaces it; initialize calls configure with values
 * read from the application component API. Every value passes through sanitize. The device name is
 * read again from its provider each time the debug ID is built.
 */
package com.brivitra.patientengagement.core.utilities.serverdebug

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

class ServerDebugProvider private constructor(
    id: String,
    appName: String,
    platformName: String,
    deviceProvider: () -> String
) {

    companion object{
        /**
         * The empty id makes both header getters return null until configure replaces this
         * placeholder.
         */
        private var instance =
            ServerDebugProvider("", "", "") { "" }

        @JvmStatic
        fun getInstance(): ServerDebugProvider {
            return this.instance
        }

        /**
         * Performs all necessary initialization for collecting data to populate the Debug IDs.
         */
        @JvmStatic
        fun initialize(context: Context) {
            val appComponentApi = ComponentAPIProvider.getInstance().getComponentAPI(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java
            )

            // A null component or null getter result becomes an empty string, and an empty
            // identifier later turns off both headers.
            val identifier = appComponentApi?.getAppBuildSuffix().orEmpty()
            val appName = appComponentApi?.getDeviceLabel(context).orEmpty()

            configure(identifier, appName, "Android", this::apiDeviceName)
        }

        // Looks up the application component on every call so the current device name is used.
        private fun apiDeviceName(): String {
            val appComponentApi = ComponentAPIProvider.getInstance().getComponentAPI(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java
            )
            return appComponentApi?.getSubtitleText().orEmpty()
        }

        fun configure(
            identifier: String,
            app: String,
            platform: String,
            device: () -> String
        ) {
            // References obtained earlier from getInstance keep their old values after this
            // replacement.
            instance = ServerDebugProvider(identifier, app, platform, device)
        }

        private fun sanitize(header: String): String {
            // The pipe character and line breaks are not in this list, so no value can add fields
            // to the debug ID.
            val allowedCharacters =
                "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_ :;.,\\/\"'?!(){}[]@<>=-+*#\$&`~^%"
            // For example, Dev|1 followed by a newline becomes Dev1.
            return header.filter { allowedCharacters.contains(it) }
        }
    }

    private var deviceNameProvider: () -> String
    /**
     * Trimmed after sanitizing, so an id left with only spaces counts as empty.
     */
    private val id: String = sanitize(id).trim()
    private val appName: String = sanitize(appName)
    private val platformName: String = sanitize(platformName)

    init {
        this.deviceNameProvider = deviceProvider
    }

    private val deviceName: String
        get() = sanitize(deviceNameProvider())


    fun getDeviceIdHeader(): ServerDebugHeader? {
        if (id.isEmpty()) return null
        return ServerDebugHeader("Epic-Debug-Device-ID", id)
    }

    fun getDebugIdHeader(): ServerDebugHeader? {
        if (id.isEmpty()) return null

        // An id shorter than 20 characters is padded with '-' and repeated at the end:
        // <paddedId>||<appname>|<platformname>|<devicename>|<id>|
        // A longer id gives: <id>||<appname>|<platformname>|<devicename>|
        val debugId: String = when {
            // A 3-character id abc gains 17 dashes to reach 20 characters, while an id of exactly
            // 20 characters takes the other branch and is not repeated at the end.
            id.length < 20 -> {
                "${id.padEnd(20, '-')}||$appName|$platformName|$deviceName|$id|"
            }
            else -> "${this.id}||$appName|$platformName|$deviceName|"
        }

        return ServerDebugHeader(
            "Epic-Debug-ID",
            debugId
        )
    }

}
