package com.ixlato.lib.shared.links

/**
 * Represents a clicked link.
 *
 * @property link The link that was clicked.
 * @property clickedTimestamp The timestamp of when it was last clicked.
 */
data class ClickedLink(val link: String, val clickedTimestamp: Long?)
