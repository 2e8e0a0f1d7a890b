/*
 * Contract for parcelable page elements that expose an id, a visibility mode and an optional
 * action, and that draw themselves in Compose, passing flow events and child clicks to the given
 * callbacks.
 */
package com.ixlato.lib.milton.common.page

import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.mvvm.Mvvm

interface PageProperty : Parcelable {

    val id: String?

    val visibilityMode: PageVisibilityMode

    fun pagePropertiesThatImpactVisibility(): List<PageProperty>

    /**
     * A null id never matches.
     */
    fun containsId(otherId: String): Boolean = id == otherId

    @Composable
    fun toCompose(
        modifier: Modifier,
        onFlow: (Mvvm.Flow) -> Unit,
        childOnClick: PageChildOnClick
    )

    val commonAction: CommonAction?

    companion object {
        const val KEY_TYPE = "type"
    }
}
