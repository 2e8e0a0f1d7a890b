/*
 * Keys the bottom tabs for the tab bar's click callback: a tab's key is its position in the bottom
 * navigation, written as a string.
 */
package com.ixlato.lib.homescreen.ui.tabs

object HomescreenTabUtils {

    fun getAuthorityForIndex(index: Int): String = index.toString()

    /**
     * A key that is no tab position gives the first tab.
     */
    fun getIndexForAuthority(authority: String): Int = authority.toIntOrNull() ?: 0
}
