package com.brivitra.patientengagement.core.locales

/**
 * ISO 3166 codes of the regions the SDK knows (EPIC is a test pseudo-region).
 */
enum class RegionCodes(val code: String) {
    AUSTRALIA("AU"),
    BELGIUM("BE"),
    BRAZIL("BR"),
    CANADA("CA"),
    CHINA("CN"),
    DENMARK("DK"),
    EGYPT("EG"),
    FINLAND("FI"),
    FRANCE("FR"),
    GERMANY("DE"),
    IRELAND("IE"),
    LEBANON("LB"),
    NETHERLANDS("NL"),
    NORWAY("NO"),
    SAUDIARABIA("SA"),
    SINGAPORE("SG"),
    SWEDEN("SE"),
    SWITZERLAND("CH"),
    UNITEDARABEMIRATES("AE"),
    UNITEDSTATES("US"),
    UNITEDKINGDOM("GB"),
    RUSSIA("RU"),
    EPIC("EPIC")
}
