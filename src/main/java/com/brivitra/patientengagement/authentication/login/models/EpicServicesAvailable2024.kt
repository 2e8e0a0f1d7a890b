/*
 * Names flags for its own Long mask, decoded by the companion's toEnumSet, which keeps each entry
 * whose value ANDed with the mask is above zero.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class EpicServicesAvailable2024(override val value: Long) : IFeatureBit {
    MO_TRACK_MY_HEALTH(1),
    MYCHART_CENTRAL(4),
    HEALTH_CONNECT(16),
    PAST_VISIT_DETAILS(32),
    MO_PAPERLESS_SETTINGS(64),
    REMOTE_PROXY_ACCESS(128),
    EXPANDED_HOMEPAGE_SHORTCUTS(256),
    PATIENT_ACCESS_UPDATES(1024),
    MO_HEALTH_SUMMARY(2048),
    OIDC_FEDERATED_LOGOUT(4096),
    SECONDARY_LOGIN_OFF_SWITCH(8192),
    VISITS_LIST_SECURITY(16384),
    SHOULD_USE_ORG_LOGO_CE(32768),
    MO_SHARE_EVERYWHERE(65536),
    MYCHART_SEARCH(262144),
    MYCHART_CENTRAL_ON(524288),
    MYCHART_CENTRAL_DTC(1048576),
    DRIVING_DIRECTIONS_CONSENT_ENABLED(2097152),
    DECLUTTERED_QNR_NAVIGATION_BUTTONS(8388608),
    MO_ONLY_LINKED_DEVICES(33554432),
    MO_CHANGE_PASSWORD(134217728),
    HEALTH_CONNECTIONS(268435456),
    PERSONALIZE_ENABLED_FRIENDS_AND_FAMILY(1073741824),
    /**
     * As a Long this literal is negative, setting bit 31 and every bit above it; a mask of
     * 2147483648 gives a positive AND and so includes this flag.
     */
    MYCHART_CENTRAL_V1(-2147483648);

    companion object : FeatureBit<EpicServicesAvailable2024>(entries)
}
