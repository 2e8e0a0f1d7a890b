// Which notice the health card (QR codes, wallet export) screens show when some or all of a record can't be put on a card.
package com.brivitra.patientengagement.infectioncontrol.models;

public enum HealthCardUnavailableBannerType {
    NoBanner,
    NO_RECORDS,
    ALL_DATA_UNSUPPORTED,
    HAS_SOME_UNSUPPORTED_DATA,
    ALL_DATA_UNRECONCILED,
    HAS_SOME_UNRECONCILED_DATA,
    ProviderOrgQrUnsupportedPartialSkew,
    ProviderOrgQrUnreconciledPartialSkew,
    ProviderOrgQrUnsupportedAllSkew,
    ProviderOrgQrUnreconciledAllSkew,
    OrgQrUnavailableAllSkew;

    /** Whether only part of the record made it onto the cards. */
    public boolean isPartialGeneration() {
        return this == ProviderOrgQrUnsupportedPartialSkew || this == ProviderOrgQrUnreconciledPartialSkew;
    }
}
