/*
 * Defines the icon size used when sorting search results by location.
 */
package com.ixlato.lib.milton.common.search

import androidx.compose.ui.unit.dp

private val SortByLocationIconSize = 24.dp
