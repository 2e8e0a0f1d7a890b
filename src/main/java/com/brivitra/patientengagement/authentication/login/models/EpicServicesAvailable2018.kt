/*
 * Names flags for its own Long mask, each value one power of two, and the companion's toEnumSet
 * returns every entry whose bit the mask sets.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2018(override val value: Long) : IFeatureBit {
    LOGOUT(1),
    SENT_MESSAGES(2),
    MO_BILLING(4),
    COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS(8),
    MYC3_NOTIFICATION_SETTINGS(16),
    ON_MY_WAY(32),
    MO_SYMPTOMCHECKER(64),
    RECENT_ENCOUNTER_ALERT(128),
    MO_LETTERS(256),
    WEB_ONLY_ALERT_JUMP(512),
    TREATMENT_TEAM(1024),
    /**
     * Bits 2048 and 8192 have no entry, so a mask holding them decodes as if they were clear.
     */
    EDUCATION(4096),
    HAPPENING_SOON(16384),
    NEW_EMAIL_VALIDATE_API(32768),
    PHARMACY_FILTERING(65536),
    ENCOUNTER_PROBLEM_LIST(131072),
    NPP_MOBILE_OPTIMIZED_JUMP(262144),
    ENCOUNTERSPECIFIC_MEDICATIONS(524288),
    ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD(1048576),
    XORG_TELEHEALTH(2097152),
    MO_HAPPYTOGETHER(4194304),
    MO_PREMIUM_BILLING(8388608),
    MO_DIRECT_URL(16777216),
    MYCVC_TIMEZONE_CUSTOMIZATION(33554432);

    companion object : FeatureBit<EpicServicesAvailable2018>(entries)
}
