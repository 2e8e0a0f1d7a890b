/*
 * Reports whether paging should stop: true for a null state or no items.
 */
package com.ixlato.lib.blog.ui.main

fun BlogMainViewModel.State?.blockLoadMore(): Boolean {
    return this?.items.isNullOrEmpty()
}
