/*
 * Names single-bit flags of its own Long mask; the companion's inherited toEnumSet turns a mask
 * into the flags whose bits are set.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2017(override val value: Long) : IFeatureBit {
    /**
     * No entry uses bit 1 or 1024, so those mask bits never produce a flag.
     */
    MESSAGE_VIEWERS(2),
    GEOLOCATION_SIGNIN(4),
    VISIT_GUIDE(8),
    APPOINTMENT_FDI_LINKS(16),
    HAPPY_TOGETHER(32),
    PASSWORD_SERVICES(64),
    EXTERNALBILLINGPAGE(128),
    CARETEAM_SCHEDULING(256),
    PATIENT_ESTIMATES(512),
    MARK_HMTOPIC_COMPLETE(2048),
    MED_LEVEL_COMMENTS(4096),
    MYC3_PERSONALIZATION(8192),
    TODO(16384),
    EVISIT(32768),
    CAMPAIGNS(65536),
    SHARE_EVERYWHERE(131072),
    GOOGLE_FIT(262144),
    TICKET_SCHEDULING(524288);

    companion object : FeatureBit<EpicServicesAvailable2017>(entries)
}
