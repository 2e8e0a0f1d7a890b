/*
 * Exposes an item's optional CommonAction; filteredChildrenState requires this type for its list
 * elements.
 */
package com.ixlato.lib.pagebuilder.api.response.cards

import com.ixlato.lib.common.action.CommonAction

interface ChildWithAction {
    val commonAction: CommonAction?
}
