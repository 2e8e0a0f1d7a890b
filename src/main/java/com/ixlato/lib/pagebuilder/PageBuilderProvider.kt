/*
 * The host app supplies these to Page Builder: a base URL, auth state, Epic user changes,
 * per-property visibility checks and filtering of MyChart children that cannot be reached.
 */
package com.ixlato.lib.pagebuilder

import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.pagebuilder.api.response.cards.ChildWithAction
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow

/**
 * A top-level interface that provides certain external dependencies to Page Builder.
 */
interface PageBuilderProvider {

    fun getBaseUrl(): String

    fun authStatus(): Flow<Boolean>

    fun onEpicUserChanged(): Observable<Long>

    fun isVisible(pageProperty: PageProperty): Boolean

    /**
     * Generic in T, so callers get back the same element type they passed in.
     */
    fun <T : ChildWithAction> filterUnreachableMyChartChildren(actionViews: List<T>): List<T>
}
