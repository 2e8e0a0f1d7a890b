/*
 * Names five flags of its own Long mask; a mask lacking all their bits decodes through toEnumSet
 * to an empty set.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2023(override val value: Long) : IFeatureBit {
    MO_APPOINTMENT_TICKET_DECLINE(16),
    BDSD_MO_TEST_RESULTS(64),
    PERSONAL_NOTES(256),
    MO_PROVIDER_FINDER(512),
    NPP_FDI_LINK(65536),
    ;

    companion object : FeatureBit<EpicServicesAvailable2023>(entries)
}
