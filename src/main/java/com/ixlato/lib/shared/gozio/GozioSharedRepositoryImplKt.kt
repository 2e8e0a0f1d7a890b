/*
 * Helpers for case-insensitive search: a query becomes an OR pattern of its words, and listed
 * substrings can be replaced in turn.
 */
package com.ixlato.lib.shared.gozio

import kotlin.text.Regex
import kotlin.text.RegexOption

internal fun getRegexSetup(regexPattern: String) = Regex(
    pattern = regexPattern,
    options = setOf(
        RegexOption.IGNORE_CASE,
    )
)

internal fun replaceStringSpacesWithRegexMatcherOr(searchQuery: String): String {
    // "Gift shop!" becomes "Gift shop", then "Gift|shop".
    val replaceAllNonAlphanumeric = searchQuery.replace(Regex("[^A-Za-z0-9 ]"), "")
    val searchWords = replaceAllNonAlphanumeric.split(" ").filter { it.isNotEmpty() }
    var finalString = ""
    searchWords.forEach {
        finalString += "|$it"
    }
    return finalString
        .removePrefix("|")
        .removeSuffix("|")
}

internal fun String.replaceAllInstances(
    matchList: List<String>,
    replacement: String,
    ignoreCase: Boolean = false,
): String {
    var result = this
    // Each replacement runs on the output of the previous one, so list order matters.
    matchList.forEach {
        result = result.replace(it, replacement, ignoreCase)
    }
    return result
}
