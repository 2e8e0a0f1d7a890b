/*
 * Trims a page's header, content and footer down to what the provider reports as visible, and
 * recurses into container components. The list pass keeps visible ATOMIC items and rejects the
 * whole list if any TRANSITIVE item is hidden. It then sends each surviving item through the
 * single-property pass, which copies containers with their filtered children.
 */
package com.ixlato.lib.pagebuilder.api.response

import com.ixlato.lib.milton.common.page.PageProperty
import com.ixlato.lib.milton.common.page.PageVisibilityMode
import com.ixlato.lib.pagebuilder.PageBuilderProvider
import com.ixlato.lib.pagebuilder.components.ChildPropertyParent
import com.ixlato.lib.pagebuilder.components.ChildPropertyParentCopyable
import com.ixlato.lib.pagebuilder.components.PageParentLayout
import com.ixlato.lib.pagebuilder.components.PageParentLayoutCopyable

fun PageBuilderPage.updatePageBasedOnVisibilities(
    pbProvider: PageBuilderProvider,
): PageBuilderPage {
    // A null section stays null, and a section whose list filtering returns null also becomes null
    // in the copy.
    return copy(
        header = header?.filterVisibleHelper(pbProvider),
        content = content?.filterVisibleHelper(pbProvider),
        footer = footer?.filterVisibleHelper(pbProvider),
    )
}

private fun List<PageProperty>.filterVisibleHelper(
    pbProvider: PageBuilderProvider,
): List<PageProperty>? {
    val result = mutableListOf<PageProperty>()
    // First iteration to check atomic and transitive.
    for (item in this) {
        val isVisible = pbProvider.isVisible(item)
        when (item.visibilityMode) {
            PageVisibilityMode.ATOMIC -> {
                if (isVisible) {
                    result.add(item)
                }
            }
            PageVisibilityMode.TRANSITIVE -> {
                if (!isVisible) {
                    // One hidden TRANSITIVE item voids the whole list, so the section or parent
                    // container holding it disappears too.
                    return null
                }
                result.add(item)
            }
            // Items with any other visibility mode are dropped.
            else -> {}
        }
    }

    // Second iteration to transform recursively.
    val recurResult = mutableListOf<PageProperty>()
    for (item in result) {
        // An item whose own filtering yields null is simply left out and does not fail the list.
        item.filterVisibleHelper(pbProvider)?.let(recurResult::add)
    }
    return recurResult
}

private fun PageProperty.filterVisibleHelper(
    pbProvider: PageBuilderProvider,
): PageProperty? {
    if (this is ChildPropertyParent && this is ChildPropertyParentCopyable) {
        // A container with no children is removed instead of being copied empty.
        if (children.isEmpty()) {
            return null
        }
        val newChildren = children.filterVisibleHelper(pbProvider) ?: return null
        return copy(newChildren)
    } else if (this is PageParentLayout && this is PageParentLayoutCopyable) {
        // A layout survives even when its single child filters to null, and copy then receives
        // null.
        val newChild = property?.filterVisibleHelper(pbProvider)
        return copy(newChild)
    } else {
        return this
    }
}
