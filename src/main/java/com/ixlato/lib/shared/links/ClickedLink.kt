package com.ixlato.lib.shared.links

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Represents a clicked link.
 *
 * @property link The link that was clicked.
 * @property clickedTimestamp The timestamp of when it was last clicked.
 */
@Parcelize
data class ClickedLink(val link: String, val clickedTimestamp: Long?) : Parcelable
