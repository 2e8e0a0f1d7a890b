/*
 * Contract for one parcelable entry in a CommonFilter. Each entry lists the keys it owns and draws
 * its own Compose UI from the current values, passing every change and an apply request back
 * through the callbacks.
 */
package com.ixlato.lib.milton.common.filter

import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.paramvalue.FilterParamValue

interface CommonFilterItem : Parcelable {

    val filterKeys: List<String>

    @Composable
    fun createComposable(
        modifier: Modifier,
        selectedFilters: Set<FilterParamValue>,
        onFilterUpdated: (FilterParamValue) -> Unit,
        onNestedFilterClick: ((CommonFilter) -> Unit)?
    )

    companion object {
        const val KEY_TYPE = "type"
    }
}
