/*
 * Holds search appearance settings read from JSON by Moshi and passed between components as a
 * Parcelable.
 *
 * Renders a search style as a shadowed container holding a vertical stack of search fields.
 * toCompose falls back to a transparent background and an empty field list, then hands the current
 * query set and callbacks to CommonSearchView. CommonSearchView asks each field to build its own
 * composable. The caller owns the query state and receives updates only through onUpdated.
 */
package com.ixlato.lib.milton.common.search

import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonColor
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlin.LazyThreadSafetyMode
import kotlin.collections.filterNotNull
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.paramvalue.FilterParamValue

@Parcelize
data class CommonSearchStyle(
    @Json(name = "background_color") val backgroundColor: CommonColor? = null,
    @Json(name = "fields") private val _fields: List<CommonSearchField>? = null,
) : Parcelable {
    /**
     * Computed once from the raw list with null entries dropped; stays null when the list is
     * absent.
     */
    @IgnoredOnParcel
    val fields by lazy(LazyThreadSafetyMode.NONE) { _fields?.filterNotNull() }
}

/**
 * With null fields, this still draws the shadowed, padded box with nothing inside it.
 */
@Composable
fun CommonSearchStyle.toCompose(
    modifier: Modifier,
    searchQuery: Set<FilterParamValue>,
    onUpdated: (Set<FilterParamValue>) -> Unit,
    onActionClicked: (CommonSearchField.Action) -> Unit
) {
    // Resolved once and shared by the container and the fields
    val color = backgroundColor?.getColorCompose() ?: Color.Transparent
    // The shadow comes before the background, so the fill is drawn inside the shadowed layer.
    Box(
        modifier = modifier
            .shadow(2.dp)
            .background(color),
        contentAlignment = Alignment.TopStart
    ) {
        CommonSearchView(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = CommonSize.large, vertical = CommonSize.default),
            backgroundColor = color,
            fields = fields ?: listOf(),
            params = searchQuery,
            onUpdated = onUpdated,
            onActionClicked = onActionClicked
        )
    }
}

@Composable
fun CommonSearchView(
    modifier: Modifier,
    backgroundColor: Color,
    fields: List<CommonSearchField>,
    params: Set<FilterParamValue>,
    onUpdated: (Set<FilterParamValue>) -> Unit,
    onActionClicked: (CommonSearchField.Action) -> Unit
) {
    // This padding adds to the caller's, so the top inset is CommonSize.default plus
    // CommonSize.small; spacedBy adds gaps only between fields.
    Column(
        modifier = modifier
            .padding(top = CommonSize.small, bottom = CommonSize.small),
        verticalArrangement = Arrangement.spacedBy(CommonSize.default),
        horizontalAlignment = Alignment.Start
    ) {
        // Every field, even a single one, gets ImeAction.Search and the full params set.
        fields.forEach { field ->
            field.createComposable(
                modifier = Modifier.fillMaxWidth(),
                backgroundColor = backgroundColor,
                params = params,
                onUpdated = onUpdated,
                onActionClicked = onActionClicked,
                imeAction = ImeAction.Search
            )
        }
    }
}
