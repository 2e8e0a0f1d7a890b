/*
 * Parses, strips or keeps location sort params in a set of filter values; parsing succeeds only
 * when a Boolean "is_sort_by_location" is present, and removal and clear both depend on that
 * parse.
 */
package com.ixlato.lib.milton

import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.findValueWithKey
import com.ixlato.lib.milton.paramvalue.hasKey

fun Set<FilterParamValue>.attemptLocationParamsParse(): LocationParams? {
    // Look for the minimum params to parse here
    if (!hasKey("is_sort_by_location")) return null
    // A non-Boolean value yields null, as if the key were absent.
    val isSortByLocation = findValueWithKey("is_sort_by_location") as? Boolean ?: return null

    // Coordinates stay optional: a missing or non-Double value becomes null without failing the
    // parse.
    return LocationParams(
        latitude = (findValueWithKey("latitude") as? Double),
        longitude = (findValueWithKey("longitude") as? Double),
        isLocationSortEnabled = isSortByLocation
    )
}

fun Set<FilterParamValue>.attemptToRemoveLocationParams(): Set<FilterParamValue> {
    // Only strip the location params when they can be parsed
    if (attemptLocationParamsParse() == null) return this

    return asSequence().filter {
        it.key != "latitude"
    }.filter {
        it.key != "longitude"
    }.filter {
        it.key != "is_sort_by_location"
    }.toSet()
}

fun Set<FilterParamValue>.attemptToRemoveLocationCoordinates(): Set<FilterParamValue> {
    // Unlike attemptToRemoveLocationParams, this keeps "is_sort_by_location" and strips
    // coordinates unconditionally.
    return asSequence()
        .filter { it.key != "latitude" }
        .filter { it.key != "longitude" }
        .filter { it.value != "" }
        .toSet()
}

fun Set<FilterParamValue>.clear(leaveLocationParams: Boolean = false): Set<FilterParamValue> {
    if (!leaveLocationParams) return setOf()

    // When requested, the location params are kept in place
    val locationParams = attemptLocationParamsParse()?.paramsForApi ?: return setOf()
    return locationParams
}
