package com.brivitra.patientengagement.core.locales

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.utilities.AuditUtil

class LocaleSettings(
    context: Context,
    private val localeReader: ServerLocaleSourceReader,
    private val deviceSettingsReader: DeviceLocaleSourceReader
) {
    /**
     * Stays at the default only until init runs updateLocale.
     */
    var currentLocale: PELocale = PELocale.defaultLocale
        private set

    var serverDefaultLocale: PELocale = PELocale.defaultLocale
        private set

    init {
        // Resolves the locale at construction, so an audit event may fire when it differs from the
        // default.
        updateLocale(context)
    }


    private fun matchAllowedLocale(
        preferredLocale: PELocale,
        allowedLocales: List<PELocale>
    ): PELocale? {
        // First look for a direct match
        if (allowedLocales.contains(preferredLocale)) {
            return preferredLocale
        }

        // If we don't have a direct match look for a matching locale that is OK
        return allowedLocales.find { it.matches(preferredLocale) }
    }

    /**
     * Find a locale allowed by the server that matches the ordered list of locales on device
     */
    private fun findMatchingLocale(
        deviceLocales: List<PELocale>,
        allowedLocales: List<PELocale>
    ): PELocale? {
        // Device order is preference order: the first device locale with any allowed match decides
        // the result.
        for (deviceLocale in deviceLocales) {
            for (allowedLocale in allowedLocales) {
                if (deviceLocale.matches(allowedLocale)) {
                    // We have a match
                    // If there is a specific version allowed by the server that specifies the
                    // region then we can use that directly. i.e if server allows en_US and device
                    // has en_US then use that
                    return matchAllowedLocale(deviceLocale, allowedLocales)
                }
            }
        }
        // No device locale matched anything the server allows.
        return null
    }


    /**
     * Returns a list of locales allowed by the server.
     */
    fun getAllowedLocales(context: Context): List<PELocale> {
        return localeReader.getAllowedLocales(context)
    }

    fun getDebugInfo(context: Context, withDeviceLocales: Boolean): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("Server Allowed Locales: \n")
        // Reads from the server reader again rather than using cached values.
        stringBuilder.append(localeReader.getAllowedLocales(context))
        stringBuilder.append("\n")
        stringBuilder.append("Server Default Locales: \n")
        stringBuilder.append(localeReader.getDefaultLocale(context))
        stringBuilder.append("\n")
        if (withDeviceLocales) {
            stringBuilder.append("Device Preferred Locales: \n")
            stringBuilder.append(deviceSettingsReader.getDeviceLocales())
            stringBuilder.append("\n")
        }
        return stringBuilder.toString()
    }

    fun determineLocale(context: Context, deviceLocales: List<PELocale>): PELocale {
        // get the servers default
        val serverDefault = localeReader.getDefaultLocale(context)
        // see if there is a matching device preference we can use
        return findMatchingLocale(deviceLocales, localeReader.getAllowedLocales(context))
            ?: serverDefault
    }

    /**
     * Refresh the locale based on the device and server settings
     */
    fun updateLocale(context: Context) {
        val potentialLocale = determineLocale(context, deviceSettingsReader.getDeviceLocales())


        // if the locale has changed
        if (currentLocale != potentialLocale) {
            val localeComponentAPI = ComponentAPIProvider.getInstance()
                .getComponentAPI(
                    ComponentAPIKey.MyChartRef,
                    IMyChartRefComponentAPI::class.java
                )
            // Skipped silently when the MyChartRef component is not registered.
            localeComponentAPI?.logAuditEvent(
                AuditUtil.LogType.SwitchLocale,
                AuditUtil.CommandActionType.Put,
                "From: ${currentLocale.displayName} switching to: ${potentialLocale.displayName}",
                true
            )
        }

        // Assigned even when unchanged, which is harmless.
        currentLocale = potentialLocale
        // ensure the default is up to date
        serverDefaultLocale = localeReader.getDefaultLocale(context)
    }


}
