package com.brivitra.patientengagement.core.search

/**
 * Contains information relevant to a match occurrence when performing a search.
 * @param resultConfidence A normalized value between 0 and 1 that represents the confidence in the associated result.
 * A value of 1 indicates a perfect match between the compared strings.
 * @param matchPrefix Boolean value indicating whether both strings start with the same character.
 * @param prefixAmount The number of positions at which both strings hold the same character.
 */
internal class InternalSearchResult(private val resultConfidence: Float, private val matchPrefix: Boolean, private val prefixAmount: Int) {

    /**
     * The componentN operators let a result be destructured as (confidence, matchPrefix,
     * prefixLength), in that order.
     */
    operator fun component1(): Float {
        return resultConfidence
    }

    operator fun component2(): Boolean {
        return matchPrefix
    }

    operator fun component3(): Int {
        return prefixAmount
    }

    fun getMatchPrefix(): Boolean {
        return matchPrefix
    }

    fun getPrefixLength(): Int {
        return prefixAmount
    }

    fun getResultConfidence(): Float {
        return resultConfidence
    }

    /**
     * Confidence is compared with Float.compareTo, so NaN equals NaN and 0.0 differs from -0.0,
     * matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InternalSearchResult) return false

        if (resultConfidence.compareTo(other.resultConfidence) != 0) return false
        if (matchPrefix != other.matchPrefix) return false
        return prefixAmount == other.prefixAmount
    }

    /**
     * Combines the same three fields that equals compares, so equal results hash alike.
     */
    override fun hashCode(): Int {
        var result = resultConfidence.hashCode()
        result = 31 * result + matchPrefix.hashCode()
        result = 31 * result + prefixAmount
        return result
    }

    override fun toString(): String {
        return "InternalSearchResult(resultConfidence=$resultConfidence, matchPrefix=$matchPrefix, prefixAmount=$prefixAmount)"
    }

}
