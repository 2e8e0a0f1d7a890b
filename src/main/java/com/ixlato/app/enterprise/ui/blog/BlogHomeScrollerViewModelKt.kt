/*
 * Turns scroller properties into a stream of featured blog items by asking the repository for the
 * top items of id, with a null maxItems passed as 0 and any repository error replaced by an empty
 * list.
 */
@file:JvmName("BlogHomeScrollerViewModelKt")

package com.ixlato.app.enterprise.ui.blog

import com.ixlato.lib.blog.api.BlogRepository
import com.ixlato.lib.blog.ui.main.BlogDisplayItem
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue

@CheckReturnValue
fun BlogHomeScrollerProperties.getFeaturedStories(
    blogRepository: BlogRepository
): Observable<List<BlogDisplayItem>> {
    return blogRepository.getTopBlogItems(id, maxItems ?: 0)
        .onErrorReturn { listOf() }
        .toObservable()
}
