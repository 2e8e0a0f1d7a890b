/*
 * Ties the blog main list screen class to the tracked screen-view name blog_view.
 */
package com.ixlato.lib.blog.analytics

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.blog.ui.main.BlogMainFragment

object BlogMainViewAnalytic : DhTracker.Screen<BlogMainFragment>(BlogMainFragment::class.java) {
    override val duetName: String get() = "blog_view"
}
