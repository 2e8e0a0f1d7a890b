/*
 * Separates having items, no items, and a filter that leaves none.
 */
package com.ixlato.lib.blog.ui.main

enum class BlogMainDisplayState {
    Data,
    Empty,
    FilteredEmpty,
}
