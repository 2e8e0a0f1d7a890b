package com.brivitra.patientengagement.core.search

import com.brivitra.patientengagement.core.utilities.StringUtils
import java.util.Locale
import java.util.SortedMap

/**
 * A simple search utility that can perform fuzzy search to return the list of most similar items from a list of strings.
 */
class StringSearchEngine(private var searchConfiguration: SearchConfiguration) {

    /**
     * Set by computeSimilarity to the second argument; matchCharacters uses its length to choose
     * which flag array to keep.
     */
    private var currentTerm = ""
    /**
     * Shared scratch state written by matchCharacters on every comparison, so one engine must not
     * run two searches at once.
     */
    private var matchFlags = BooleanArray(0)
    private var filter: ((searchSpace: ISearchable) -> Boolean)? = null

    constructor() : this(SearchConfiguration())

    /**
     * Performs a search on the ISearchable list set on this StringSearchEngine.
     * @param searchString The query string to use when doing fuzzy search through the searchConfiguration's list of ISearchables.
     * @return A list of SearchResult which contain details of match occurrences for the search query.
     * Results are sorted by search term quality and prefix match status through internal functions in the [search] method.
     */
    fun search(searchString: String): ArrayList<SearchResult> {
        // Also returns empty when every searchable is filtered out or nothing clears the
        // thresholds.
        if (searchConfiguration.getSearchables().isEmpty()) {
            return arrayListOf()
        }

        val searchStringTrim = searchString.trim()
        // Collapsing runs of whitespace keeps the word counts from split(" ") in step with the
        // term variants.
        val query = searchStringTrim.replace("\\s+".toRegex(), " ") //handle multiple whitespace characters

        // Each map is keyed by prefix length, then by confidence, holding results in insertion
        // order.
        val bestPrefixMatchesForShorterSearchTerms = mutableMapOf<Int, SortedMap<Float, ArrayList<SearchResult>>>().toSortedMap()
        val bestPrefixMatchesForLongerSearchTerms = mutableMapOf<Int, SortedMap<Float, ArrayList<SearchResult>>>().toSortedMap()
        val bestNonprefixMatchesForShorterSearchTerms = mutableMapOf<Int, SortedMap<Float, ArrayList<SearchResult>>>().toSortedMap()
        val bestNonprefixMatchesForLongerSearchTerms = mutableMapOf<Int, SortedMap<Float, ArrayList<SearchResult>>>().toSortedMap()

        val sortedBestMatches = arrayListOf<SearchResult>()

        // Iterate through each searchable object associated with this search engine;
        // ensure it passes the given filter, should one exist.
        for (searchableObject in searchConfiguration.getSearchables()) {
            val filter = filter
            // If we've attached a filter and it doesn't pass, skip this ISearchable
            if (filter != null && !filter.invoke(searchableObject)) {
                continue
            }

            var searchResultAtIndex: SearchResult? = null
            var bestConfidence = 0.0f
            var bestMatchPrefix = false
            var bestPrefixLength = 0
            var bestIsSearchStringLonger = false

            for (term in searchableObject.getSearchTerms()) {
                if (StringUtils.isBlank(term)) {
                    continue
                }

                // This whole-term score is overwritten inside the variant loop and only survives
                // if buildTermVariants returns no variants.
                var (confidence, matchPrefix, prefixLength) = computeSimilarity(query, term)

                val origTerm = term
                val termsToCheck = buildTermVariants(query, origTerm)

                // Variants hold as many words as the query, so indexing both split lists by word
                // position stays in range.
                for (term in termsToCheck) {
                    val similarityForWord = ArrayList<Float>()

                    var searchWordCount = 0
                    for (i in term.indices) {
                        if (term[i] == ' ') {
                            searchWordCount++
                        }
                    }

                    val termSplitCompare = term.split(" ")
                    val originalTermSplit = query.split(" ")

                    // A single-word variant is scored as a whole; multi-word variants average
                    // per-word scores.
                    if (searchWordCount + 1 == 1) {
                        //matching whole search term
                        val result = computeSimilarity(query, term)
                        confidence = result.getResultConfidence()
                        matchPrefix = result.getMatchPrefix()
                        prefixLength = result.getPrefixLength()
                    } else {
                        //matching individual words in search term
                        var termMatchFlags = BooleanArray(0)
                        for (i in 0..searchWordCount) {
                            val similarityBetweenTerms: InternalSearchResult =
                                    computeSimilarity(originalTermSplit[i], termSplitCompare[i])
                            // Flags for each word are joined with a true entry for the space
                            // between words, so the array lines up with the variant's characters.
                            termMatchFlags += matchFlags
                            if (i != searchWordCount) {
                                termMatchFlags += true
                            }
                            similarityForWord.add(similarityBetweenTerms.getResultConfidence())
                            // Prefix information comes from the first word only.
                            if (i == 0) {
                                matchPrefix = similarityBetweenTerms.getMatchPrefix()
                                prefixLength = similarityBetweenTerms.getPrefixLength()
                            }
                        }
                        var sum = 0.0f
                        for (similarityBetweenTerms in similarityForWord) {
                            sum += similarityBetweenTerms
                        }
                        // Example: word scores 0.9 and 0.7 average to 0.8.
                        sum /= similarityForWord.size
                        confidence = sum
                        matchFlags = termMatchFlags
                    }

                    // A query longer than the term, or without a matching first character, must
                    // clear a higher threshold; ties with the current best are ignored, so the
                    // first variant reaching a score wins.
                    val isSearchStringLonger = query.length > term.length
                    // Similarity thresholds to determine feasible matches
                    if (confidence > bestConfidence && (confidence > 0.7501f && !isSearchStringLonger && matchPrefix
                                    || confidence > 0.8501f && !isSearchStringLonger && !matchPrefix
                                    || confidence > 0.801f && isSearchStringLonger && matchPrefix
                                    || confidence > 0.901f && isSearchStringLonger && !matchPrefix)) {

                        bestConfidence = confidence
                        searchResultAtIndex = SearchResult(searchableObject, bestConfidence, term, matchFlags)
                        bestMatchPrefix = matchPrefix
                        bestIsSearchStringLonger = isSearchStringLonger
                        bestPrefixLength = prefixLength
                    }

                }
            }
            // Segregate/separate search results into our four match-type categories
            if (searchResultAtIndex != null) {
                // Only the best variant across all terms of one searchable is recorded, so each
                // searchable appears at most once.
                if (bestMatchPrefix) {
                    if (bestIsSearchStringLonger) {
                        addResult(bestPrefixMatchesForLongerSearchTerms, searchResultAtIndex, bestPrefixLength)
                    } else {
                        addResult(bestPrefixMatchesForShorterSearchTerms, searchResultAtIndex, bestPrefixLength)
                    }
                } else {
                    if (bestIsSearchStringLonger) {
                        addResult(bestNonprefixMatchesForLongerSearchTerms, searchResultAtIndex, bestPrefixLength)
                    } else {
                        addResult(bestNonprefixMatchesForShorterSearchTerms, searchResultAtIndex, bestPrefixLength)
                    }
                }
            }
        }

        // Keys of each category are visited in descending order.
        // Sort our ordered result lists into our final output list in this order:
        // 1. Prefix matches where the query is not longer than the matched term.
        for (similarity in bestPrefixMatchesForShorterSearchTerms.keys.sortedDescending()) {
            for (bestMatchForSimilarity in bestPrefixMatchesForShorterSearchTerms[similarity]!!.keys.sortedDescending()) {
                sortedBestMatches.addAll(bestPrefixMatchesForShorterSearchTerms[similarity]!![bestMatchForSimilarity]!!)
            }
        }
        // 2. Prefix matches where the query is longer than the matched term.
        for (similarity in bestPrefixMatchesForLongerSearchTerms.keys.sortedDescending()) {
            for (bestMatchForSimilarity in bestPrefixMatchesForLongerSearchTerms[similarity]!!.keys.sortedDescending()) {
                sortedBestMatches.addAll(bestPrefixMatchesForLongerSearchTerms[similarity]!![bestMatchForSimilarity]!!)
            }
        }
        // 3. Nonprefix matches where the query is not longer than the matched term.
        for (similarity in bestNonprefixMatchesForShorterSearchTerms.keys.sortedDescending()) {
            for (bestMatchForSimilarity in bestNonprefixMatchesForShorterSearchTerms[similarity]!!.keys.sortedDescending()) {
                sortedBestMatches.addAll(bestNonprefixMatchesForShorterSearchTerms[similarity]!![bestMatchForSimilarity]!!)
            }
        }
        // 4. Nonprefix matches where the query is longer than the matched term.
        for (similarity in bestNonprefixMatchesForLongerSearchTerms.keys.sortedDescending()) {
            for (bestMatchForSimilarity in bestNonprefixMatchesForLongerSearchTerms[similarity]!!.keys.sortedDescending()) {
                sortedBestMatches.addAll(bestNonprefixMatchesForLongerSearchTerms[similarity]!![bestMatchForSimilarity]!!)
            }
        }

        // Clears scratch state so flags from this search do not carry into the next.
        matchFlags = BooleanArray(0)
        currentTerm = ""
        return sortedBestMatches
    }

    /**
     * Sets the filter for the StringSearchEngine.
     * @param filter Lambda function which is used to filter out ISearchable objects from being analyzed by the search algorithm when search is called.
     */
    fun setFilter(filter: ((searchSpace: ISearchable) -> Boolean)?) {
        this.filter = filter
    }

    /**
     * Sets the search configuration for the StringSearchEngine.
     * @param searchConfiguration SearchConfiguration object to set. Contains the list of ISearchables to search through.
     */
    fun setSearchConfiguration(searchConfiguration: SearchConfiguration) {
        this.searchConfiguration = searchConfiguration
    }

    /**
     * Groups results with the same prefix length and exact confidence into one list, preserving
     * arrival order.
     */
    private fun addResult(searchResultsSet: MutableMap<Int, SortedMap<Float, ArrayList<SearchResult>>>,
                          searchResult: SearchResult,
                          prefixLength: Int) {
        if (searchResultsSet.containsKey(prefixLength)) {
            if (searchResultsSet[prefixLength]?.containsKey(searchResult.getResultConfidence()) == true) {
                searchResultsSet[prefixLength]?.get(searchResult.getResultConfidence())?.add(searchResult)
            } else {
                searchResultsSet[prefixLength]!![searchResult.getResultConfidence()] = arrayListOf(searchResult)
            }
        } else {
            searchResultsSet[prefixLength] = sortedMapOf(searchResult.getResultConfidence() to arrayListOf(searchResult))
        }
    }

    /**
     * Computes a similarity score between two given strings.
     * Allows for partial matches and certain common distortions like transpositions. Also provides meta information about the degree of similarity.
     * @param term1 Term to be compared against second term for computing similarity. Order is not relevant.
     * @param term2 Term to be compared against first term for computing similarity. Order is not relevant.
     * @return InternalSearchResult containing information about match occurrence.
     */
    private fun computeSimilarity(term1: String, term2: String): InternalSearchResult {
        var shorterStringValue: String
        var longerStringValue: String

        if (term1.length > term2.length) {
            longerStringValue = term1
            shorterStringValue = term2
        } else {
            shorterStringValue = term1
            longerStringValue = term2
        }
        // Always term2, regardless of which string turned out shorter.
        currentTerm = term2
        // Upper-casing with the default locale makes comparison case-insensitive but
        // locale-dependent.
        val shorterStringUppercase = shorterStringValue.uppercase(Locale.getDefault())
        val longerStringUppercase = longerStringValue.uppercase(Locale.getDefault())
        return matchCharacters(shorterStringUppercase, longerStringUppercase)
    }

    /**
     * Takes information about matches between characters of two strings to determine the degree of certainty of a match between the strings.
     */
    private fun computeMatchResult(shorterString: String, shorterStringMatchFlags: BooleanArray, longerString: String, longerStringMatchFlags: BooleanArray, matches: Int, matchConfidence: Float): InternalSearchResult {
        val shorterMatches = CharArray(matches)
        val longerMatches = CharArray(matches)

        val stringLen = longerString.length
        var isPrefix = false
        var prefixLength = 0

        var shorterMatchesIndex = 0
        var longerMatchesIndex = 0

        // Construct shorterMatches and longerMatches char arrays
        for (i in 0 until stringLen) {
            if (longerStringMatchFlags[i]) {
                longerMatches[longerMatchesIndex++] = longerString[i]
            }

            if (i < shorterString.length && shorterStringMatchFlags[i]) {
                shorterMatches[shorterMatchesIndex++] = shorterString[i]
            }

            // Counts only the leading run of equal characters; "ABCD" vs
            // "ABXD" gives 2.
            if (i < shorterString.length && prefixLength == i && shorterString[i] == longerString[i]) {
                prefixLength += 1
            }
        }

        // Example: a count of 6 is capped to 4, so the boost is at most 0.4 of the remaining gap.
        val cappedPrefixLength = prefixLength.coerceAtMost(MAX_PREFIX_LENGTH) // Cap prefix length used for the boost

        var transpositions = 0 // Number of transpositions is half the number of matched characters that are out of order
        for (mi in 0 until matches) {
            if (shorterMatches[mi] != longerMatches[mi]) {
                transpositions++
            }
        }
        // Each swapped pair shows up as two mismatches; integer division halves it, dropping an
        // odd leftover.
        transpositions /= 2

        // Standard Jaro similarity
        var similarity =
                ((matchConfidence / shorterString.length) + (matchConfidence / longerString.length)
                        + ((matchConfidence - transpositions) / matchConfidence)) / 3

        // Boost similarity/resultConfidence for strings that share a common prefix
        if (similarity >= WINKLER_THRESHOLD) {
            // Example: similarity 0.8 with capped prefix 2 becomes 0.8 + 0.1 * 2 * 0.2 = 0.84.
            similarity += WINKLER_BOOST_SCALE_FACTOR * cappedPrefixLength * (1 - similarity)
        }

        if (prefixLength != 0) {
            // A true prefix requires the first characters to agree; a non-zero count from later
            // positions alone is not enough.
            isPrefix = (shorterString[0] == longerString[0])
        }

        return InternalSearchResult(similarity, isPrefix, prefixLength)
    }

    /**
     * Creates a list of search terms based on a string input. Creates surrounding context around the found terms, if provided.
     * @param inputString Query string used in terms list creation.
     * @param stringToMatch String from which terms are extracted. Must match the inputString in some way in order to be valid.
     * @return Array list of matching search terms.
     */
    private fun buildTermVariants(inputString: String, stringToMatch: String): ArrayList<String> {
        val termArray = ArrayList<String>()
        val inputStringSplit = inputString.split(" ")
        val outputStringSplit = stringToMatch.split(" ")

        val termsSize = inputStringSplit.size
        // A term with fewer words than the query yields no variants.
        val endPoint = outputStringSplit.size - termsSize

        if (endPoint >= 0) {
            for (i in 0..endPoint) {
                val originalTerm = outputStringSplit[i]
                val newTermBuilder = StringBuilder(originalTerm)

                if (termsSize == 1) {
                    // Single-word queries are compared against each word on its own
                    termArray.add(originalTerm.trim())
                } else {
                    // Each pass builds a termsSize-word window but rebuilds it starting from word
                    // i, so later passes repeat words after j + 1 rather than forming new starts.
                    for (j in i..(outputStringSplit.size - termsSize)) {
                        for (k in 1 until termsSize) {
                            newTermBuilder.append(" ").append(outputStringSplit[j + k])
                        }
                        var newTerm = newTermBuilder.toString()
                        // Example: a 20-character variant against a 10-character query gives diff
                        // 7, dropping its first 7 characters.
                        val diff = newTerm.length - inputString.length - ELLIPSIS_LENGTH
                        if (diff > 0) {
                            // Shorten variants that are much longer than the query
                            newTerm = newTerm.drop(diff)
                        }
                        termArray.add(newTerm.trim())
                        // Resets the builder to word i for the next window.
                        newTermBuilder.setLength(0)
                        newTermBuilder.append(outputStringSplit[i])
                    }
                }
            }
        }
        return termArray
    }

    /**
     * Determines the relative degree of matching between corresponding characters in the given strings.
     */
    private fun matchCharacters(shorterString: String, longerString: String): InternalSearchResult {

        //calculates max substring length for match
        var substringLength = (longerString.length / 2 - 1).coerceAtMost(3) // One less than half the length of the longer string, at most 3
        if (substringLength < 0) {
            substringLength = 0
        }

        val shorterStringLen = shorterString.length
        val shorterStringMatchFlags = BooleanArray(shorterStringLen)
        val longerStringMatchFlags = BooleanArray(longerString.length)

        shorterStringMatchFlags.fill(false)
        longerStringMatchFlags.fill(false)

        var matches = 0
        var matchConfidence = 0.0f

        //iterate over characters of the main string
        for (i in 0 until shorterStringLen) {
            val longerStringChar = shorterString[i]

            val minIndex = (i - substringLength).coerceAtLeast(0)
            val maxIndex = (i + substringLength + 1).coerceAtMost(longerString.length)

            //check for matching characters within the range
            for (j in minIndex until maxIndex) {
                // Each character of the longer string matches at most once; the first unused equal
                // character in the window is taken.
                if (longerStringMatchFlags[j] || longerStringChar != longerString[j]) {
                    continue
                }
                shorterStringMatchFlags[i] = true
                longerStringMatchFlags[j] = true
                matches += 1
                matchConfidence += 1.0f
                break
            }
        }
        // Returning early avoids dividing by zero matches in computeMatchResult.
        if (matches == 0) {
            matchFlags = BooleanArray(0)
            return InternalSearchResult(0.0f, false, 0)
        }

        // Keeps the flags belonging to currentTerm so they line up with the term's characters.
        matchFlags = if (shorterStringLen == currentTerm.length) shorterStringMatchFlags else longerStringMatchFlags

        //final calculation
        return computeMatchResult(shorterString, shorterStringMatchFlags, longerString, longerStringMatchFlags, matches, matchConfidence)
    }

    private companion object {
        // Make prefix length a maximum of four characters long
        const val MAX_PREFIX_LENGTH = 4

        // Number of visually pleasing ellipsis characters ("...")
        const val ELLIPSIS_LENGTH = 3

        // Similarity score from which algorithm boosts similarity score results
        const val WINKLER_THRESHOLD = 0.7f

        // Amount to scale the winkler multiplier for increasing similarity score results by
        const val WINKLER_BOOST_SCALE_FACTOR = 0.1f
    }

}
