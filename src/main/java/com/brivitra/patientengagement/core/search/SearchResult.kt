package com.brivitra.patientengagement.core.search

/**
 * Holds information about a particular search result.
 * @param resultObject The ISearchable object that the associated search term is matched with.
 * @param resultConfidence Normalized value between 0 and 1 indicating perceived likelihood of a match.
 * Value is computed by the search algorithm to determine how certain it is that the query matches the search term.
 * A value of 1 indicates a perfect match between the compared strings.
 * @param termMatched The term that was matched from the ISearchable object's list of terms.
 * @param termMatchedFlags Boolean array containing match flags from character comparisons during search.
 */
class SearchResult(private val resultObject: ISearchable,
                   private val resultConfidence: Float,
                   private val termMatched: String,
                   private val termMatchedFlags: BooleanArray) {

    /**
     * Returns a normalized value between 0 and 1 indicating perceived likelihood of a match.
     * Value is computed by the search algorithm to determine how certain it is that the query matches the search term.
     */
    fun getResultConfidence(): Float {
        return resultConfidence
    }

    /**
     * Returns the ISearchable object for the search result.
     */
    fun getResultObject(): ISearchable {
        return resultObject
    }

    /**
     * Returns the term that was matched from the ISearchable object's list of search terms.
     */
    fun getTermMatched(): String {
        return termMatched
    }

    /**
     * Returns an array of boolean flags indicating whether associated characters were matched in the search.
     */
    fun getTermMatchedFlags(): BooleanArray {
        // Returns the array itself, so edits by the caller change this result.
        return termMatchedFlags
    }

    /**
     * Only the match flags are compared; results for different objects, terms or confidences are
     * equal if their flags match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SearchResult

        return termMatchedFlags.contentEquals(other.termMatchedFlags)
    }

    /**
     * Hashes only the flag contents, consistent with equals.
     */
    override fun hashCode(): Int {
        return termMatchedFlags.contentHashCode()
    }

    override fun toString(): String {
        return "SearchResult(resultObject=$resultObject, resultConfidence=$resultConfidence, termMatched=$termMatched, termMatchedFlags=${java.util.Arrays.toString(termMatchedFlags)})"
    }

}
