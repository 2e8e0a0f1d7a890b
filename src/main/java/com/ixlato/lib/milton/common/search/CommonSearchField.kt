/*
 * Describes a search field that can be parcelled and draws itself in Compose. The caller passes
 * the current set of filter values, and the field hands back an edited set through onUpdated.
 * Keyboard actions are forwarded as an Action that carries a single value.
 */
package com.ixlato.lib.milton.common.search

import android.os.Parcelable
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import com.ixlato.lib.milton.paramvalue.FilterParamValue

interface CommonSearchField: Parcelable {

    val param: String?

    @Composable
    fun createComposable(
        modifier: Modifier,
        backgroundColor: Color,
        params: Set<FilterParamValue>,
        onUpdated: (Set<FilterParamValue>) -> Unit,
        onActionClicked: (Action) -> Unit,
        imeAction: ImeAction?,
    )

    /**
     * Defaults to the theme's onSurface color at medium content alpha. Because it reads
     * MaterialTheme, it can only be read inside a composition.
     */
    @Composable
    fun getInactiveColor(): Color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium)

    /***************************************************************************************
     *  sealed classes
     ***************************************************************************************/

    sealed class Action {
        data class PerformImeAction(
            val param: FilterParamValue
        ) : Action()
    }


    companion object {
        const val KEY_TYPE = "type"
    }
}
