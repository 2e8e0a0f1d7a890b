package com.brivitra.patientengagement.authentication.login.models

/**
 * Enum representing the type of a login banner.
 */
enum class BannerType (val value: Int){
    UNKNOWN(0),
    ALERT(1),
    INFO(2),
    TRAFFIC(3),
    WARNING(4),
    WEATHER(5),
    CUSTOM(6);

    companion object {
        /**
         * Any unknown or missing code maps to UNKNOWN, so parsing never fails on new types.
         */
        fun fromInt(value: Int) = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
