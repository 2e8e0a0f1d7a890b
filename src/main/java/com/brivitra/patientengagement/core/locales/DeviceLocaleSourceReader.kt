package com.brivitra.patientengagement.core.locales

/**
 * Reads the locales the device user prefers, most preferred first.
 */
interface DeviceLocaleSourceReader {
    fun getDeviceLocales(): List<PELocale>
}
