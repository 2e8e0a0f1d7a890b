/*
 * Maps specialty params to the API filter key and value they select.
 */
package com.ixlato.lib.providers.ui.specialty

import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.impl.toParamWithKey

fun ProviderSpecialtyParams.toApiParamValue(): FilterParamValue = when {
    // A null, empty or blank name sends the id as primary_location_id.
    this.name.isNullOrBlank() -> id.toParamWithKey("primary_location_id")
    else -> id.toParamWithKey("specialty_id")
}
