/*
 * Names flags for its own Long mask, decoded by the companion's toEnumSet; bits 64 and 256 have no
 * entry and are ignored.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2020(override val value: Long) : IFeatureBit {
    MO_MESSAGES(1),
    MO_SHORTCUT_PERSONALIZATION(2),
    EXPLORE_MORE_AUDITING(4),
    COVID_STATUS(8),
    MO_CONTACT_VERIFICATION(16),
    MO_TO_DO_CHANGE_DETAILS(32),
    BRANDING_PATHS_LOOKUP(128),
    TO_DO_PERSISTENT_QUESTIONNAIRES(512);

    companion object : FeatureBit<EpicServicesAvailable2020>(entries)
}
