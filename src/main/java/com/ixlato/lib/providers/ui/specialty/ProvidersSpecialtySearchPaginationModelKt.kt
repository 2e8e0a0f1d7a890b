/*
 * Picks the sort value for comparing searches. It takes the first non-coordinate API parameter of
 * the parsed location params.
 */
@file:JvmName("ProvidersSpecialtySearchPaginationModelKt")

package com.ixlato.lib.providers.ui.specialty

import com.ixlato.lib.milton.LocationParams
import com.ixlato.lib.milton.attemptLocationParamsParse
import com.ixlato.lib.milton.attemptToRemoveLocationCoordinates
import com.ixlato.lib.milton.paramvalue.FilterParamValue

internal fun Set<FilterParamValue>.getSortByLocationParamOrDefault(): FilterParamValue {
    // If parsing fails, it falls back to null coordinates and a false flag.
    val locationParams = attemptLocationParamsParse() ?: LocationParams(null, null, false)
    return locationParams.paramsForApi.attemptToRemoveLocationCoordinates().first()
}
