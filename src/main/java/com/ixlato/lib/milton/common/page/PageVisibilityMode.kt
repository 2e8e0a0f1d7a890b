/*
 * Visibility modes with their API string values.
 */
package com.ixlato.lib.milton.common.page

enum class PageVisibilityMode(val apiValue: String) {
    TRANSITIVE("transitive"),
    ATOMIC("atomic");

    companion object {
        val DEFAULT: PageVisibilityMode = ATOMIC
        /**
         * Compares case-insensitively, so "TRANSITIVE" gives TRANSITIVE; null or unknown input
         * gives ATOMIC.
         */
        fun parseVisibilityMode(string: String?): PageVisibilityMode =
            values().find { it.apiValue.lowercase() == string?.lowercase() } ?: DEFAULT
    }
}
