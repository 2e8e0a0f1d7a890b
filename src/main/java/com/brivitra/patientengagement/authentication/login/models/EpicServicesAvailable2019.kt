/*
 * Names flags for its own Long mask, each value one power of two, decoded into an EnumSet by the
 * companion's toEnumSet.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2019(override val value: Long) : IFeatureBit {
    SCREENINGS(1),
    HomePage(2),
    TwoFactorOptIn(4),
    MO_MY_DOCUMENTS(8),
    MO_MEDICATIONS(16),
    HMScheduling(32),
    CUSTOMER_SERVICE_MESSAGES(64),
    PANEL_APPOINTMENTS(128),
    PATIENT_CREATED_TASK(256),
    PushNotificationDeepLink(512),
    TODO_PROGRESS(1024),
    NewCommunityConnectionAlert(2048),
    H2GActions(4096),
    MYC3_TASK_TYPE_NOTIFICATIONS(8192),
    H2GPPR2D2(16384),
    /**
     * Bit 32768 has no entry, so a mask of 98304 decodes to UPCOMING_ED_VISITS only.
     */
    UPCOMING_ED_VISITS(65536),
    /**
     * Shares a name with a 2018 flag but belongs to a separate enum and mask.
     */
    TREATMENT_TEAM(131072),
    GENERIC_MO_JUMP(262144),
    PAST_ADMISSIONS(524288),
    H2GAffiliateBranding(1048576),
    H2GPP_ASYN_LOADING(2097152),
    UseHomePage(4194304),
    ;

    companion object : FeatureBit<EpicServicesAvailable2019>(entries)
}
