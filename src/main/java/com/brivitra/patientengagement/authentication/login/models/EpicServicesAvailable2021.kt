/*
 * Names flags for its own Long mask; the companion's toEnumSet keeps each entry whose value ANDed
 * with the mask is positive.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2021(override val value: Long) : IFeatureBit {
    TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS(1),
    /**
     * Bits 2 and 4 have no entry, so a mask of 15 decodes to
     * TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS and UPCOMING_ORDERS only.
     */
    UPCOMING_ORDERS(8),
    HP_REMOVE_FUN_ICONS(16),
    HOW_TO_VIDEOS(32),
    MO_PERSONAL_INFORMATION(64),
    MO_TO_DO(256),
    MO_IMMUNIZATIONS(512),
    MO_EDUCATION(1024),
    COVID_PDF(2048),
    PRELOGIN_COVID_STATUS(4096),
    EMMI_EDUCATION(8192),
    COVID_REGISTRY_QUERY(32768),
    HOME_PAGE_MENU_AUDIT(65536),
    APPLE_WATCH_SNOWFLAKE(131072),
    COVID_VACCINE_RECONCILIATION(262144),
    COVID_TEST_RESULTS(1048576),
    COVID_CREDENTIALS_HOW_TO_VIDEO(4194304),
    COVID_STATUS_ALWAYS_ON(8388608);

    companion object : FeatureBit<EpicServicesAvailable2021>(entries)
}
