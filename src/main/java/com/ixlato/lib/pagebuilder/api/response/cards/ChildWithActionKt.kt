/*
 * Gives Composables a State holding this list as filtered by the provider's
 * filterUnreachableMyChartChildren, computed lazily through derivedStateOf.
 */
@file:JvmName("ChildWithActionKt")

package com.ixlato.lib.pagebuilder.api.response.cards

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import com.ixlato.lib.pagebuilder.PageBuilderProvider
import com.ixlato.lib.component.di.getKoin

@Composable
inline fun <reified T> List<T>.filteredChildrenState(
    pageBuilderProvider: PageBuilderProvider = getKoin().get()
): State<List<T>> where  T : ChildWithAction {
    val list = this
    return derivedStateOf {
        pageBuilderProvider.filterUnreachableMyChartChildren(list)
    }
}
