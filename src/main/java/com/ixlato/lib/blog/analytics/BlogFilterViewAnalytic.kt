/*
 * Ties the blog filter screen class to the tracked screen-view name blog_filter_view.
 */
package com.ixlato.lib.blog.analytics

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.blog.ui.filter.BlogFilterFragment

object BlogFilterViewAnalytic : DhTracker.Screen<BlogFilterFragment>(BlogFilterFragment::class.java) {
    override val duetName: String get() = "blog_filter_view"
}
