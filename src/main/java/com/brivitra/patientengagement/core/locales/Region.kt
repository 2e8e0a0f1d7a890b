/*
 * Holds a locale's region code and compares regions without regard to case, overriding data-class
 * equality; the named constants are built from RegionCodes entries through the secondary
 * constructor, and EMPTY marks a locale with no region.
 */
package com.brivitra.patientengagement.core.locales

/**
 * Represents the region of a locale
 */
data class Region(val code: String) {
    companion object {
        val EMPTY = Region("")

        val AUSTRALIA = Region(RegionCodes.AUSTRALIA)
        val BELGIUM = Region(RegionCodes.BELGIUM)
        val BRAZIL = Region(RegionCodes.BRAZIL)
        val CANADA = Region(RegionCodes.CANADA)
        val CHINA = Region(RegionCodes.CHINA)
        val DENMARK = Region(RegionCodes.DENMARK)
        val FINLAND = Region(RegionCodes.FINLAND)
        val EGYPT = Region(RegionCodes.EGYPT)
        val FRANCE = Region(RegionCodes.FRANCE)
        val GERMANY = Region(RegionCodes.GERMANY)
        val IRELAND = Region(RegionCodes.IRELAND)
        val LEBANON = Region(RegionCodes.LEBANON)
        val NETHERLANDS = Region(RegionCodes.NETHERLANDS)
        val NORWAY = Region(RegionCodes.NORWAY)
        val SAUDI_ARABIA = Region(RegionCodes.SAUDIARABIA)
        val SINGAPORE = Region(RegionCodes.SINGAPORE)
        val SWEDEN = Region(RegionCodes.SWEDEN)
        val SWITZERLAND = Region(RegionCodes.SWITZERLAND)
        val UNITED_ARAB_EMIRATES = Region(RegionCodes.UNITEDARABEMIRATES)
        val UNITED_STATES = Region(RegionCodes.UNITEDSTATES)
        val UNITED_KINGDOM = Region(RegionCodes.UNITEDKINGDOM)
        val RUSSIA = Region(RegionCodes.RUSSIA)
        val EPIC = Region(RegionCodes.EPIC)

        @JvmStatic
        fun defaultRegion(): Region {
            // Returns the shared UNITED_STATES constant, so each call gives the same instance.
            return UNITED_STATES
        }
    }

    constructor(code: RegionCodes) : this(code.code)

    /**
     * Case-insensitive, so Region("gb") equals Region("GB"); any argument that is not a Region,
     * null included, gives false.
     */
    override fun equals(other: Any?): Boolean {
        val region = other as? Region ?: return false
        return code.equals(region.code, true)
    }

    /**
     * Lowercasing the code keeps hashes in step with the case-insensitive equals: "Gb" and "GB"
     * both hash as "gb".
     */
    override fun hashCode(): Int {
        return code.uppercase().lowercase().hashCode()
    }
}
