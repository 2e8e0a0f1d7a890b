/*
 * Turns a blog in-app link into a screen flow wrapped in a Single. It picks the filter screen or
 * the main list screen from the shape of the path, and a fragment or an activity from the
 * navigation mode. toFlow first checks the authority through the Uri extensions at the end of the
 * file, then tests the filters form and then the single-segment form. Any other path, including an
 * empty one, opens the default main list.
 */
package com.ixlato.lib.blog

import android.net.Uri
import com.ixlato.lib.blog.ui.BlogActivity
import com.ixlato.lib.blog.ui.filter.BlogFilterActivity
import com.ixlato.lib.blog.ui.filter.BlogFilterFragment
import com.ixlato.lib.blog.ui.main.BlogMainFragment
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

// Handled link forms (the authority must be `multi_blogs`):
//
// - Blogs main list: duet://multi_blogs
// - Blogs main list for a given list id: duet://multi_blogs/<main-list-id>
// - Filters: duet://multi_blogs/<filter-id>/filters

object MultiBlogsAppLink {

    const val AUTHORITY = "multi_blogs"
    const val FILTERS = "filters"

    /**
     * The check runs inside map, so a wrong authority reaches the caller as an error of the
     * returned Single rather than as a throw from this call. name is passed through unchanged and
     * may be null.
     */
    @CheckReturnValue fun toFlow(
        uri: Uri,
        name: String?,
        navigation: CommonActionInternalAppLink.Navigation
    ): Single<Mvvm.Flow> = Single
            .just(uri)
            .map {
                if (!it.isMultiBlogs()) throw IllegalArgumentException(
                    "Error link: $it is not a multiple blogs in-app link"
                )

                when {
                    it.isMultiBlogsFilters() -> {
                        val filterId = uri.filterId

                        when (navigation) {
                            CommonActionInternalAppLink.Navigation.PUSH -> BlogFilterFragment.Flow(filterId)
                            CommonActionInternalAppLink.Navigation.MODAL -> BlogFilterActivity.Flow(filterId)
                        }
                    }

                    it.isMultiBlogMainList() -> {
                        val mainListId = uri.mainListId

                        when (navigation) {
                            CommonActionInternalAppLink.Navigation.PUSH -> BlogMainFragment.Flow(
                                name,
                                mainListId
                            )
                            CommonActionInternalAppLink.Navigation.MODAL -> BlogActivity.Flow(
                                name,
                                mainListId
                            )
                        }
                    }

                    else -> {
                        when (navigation) {
                            CommonActionInternalAppLink.Navigation.PUSH -> BlogMainFragment.Flow(name)
                            CommonActionInternalAppLink.Navigation.MODAL -> BlogActivity.Flow(name)
                        }
                    }
                }
            }

}

fun Uri.isMultiBlogs(): Boolean = authority == MultiBlogsAppLink.AUTHORITY
fun Uri.isMultiBlogsFilters(): Boolean = pathSegments.size == 2 && pathSegments[1] == MultiBlogsAppLink.FILTERS
fun Uri.isMultiBlogMainList(): Boolean = pathSegments.size == 1

/**
 * Both read the first segment and throw on an empty path, so callers must check the segment count
 * first, as toFlow does.
 */
val Uri.filterId: String get() = pathSegments[0]
val Uri.mainListId: String get() = pathSegments[0]
