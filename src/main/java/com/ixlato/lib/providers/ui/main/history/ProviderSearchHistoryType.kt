/*
 * Kinds of search history entry, each paired with a lowercase string.
 */
package com.ixlato.lib.providers.ui.main.history

enum class ProviderSearchHistoryType(val type: String) {
    Query("query"),
    Provider("provider"),
    Specialty("specialty")
}
