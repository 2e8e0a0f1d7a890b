/*
 * One piece of audio to play: its source uri and, optionally, an id, a title and a type (used in
 * analytics). Parcelable so it can ride in the playback service's intents.
 */
package com.ixlato.lib.audioplayer

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DhAudio(
    val uri: String,
    val id: String? = null,
    val title: String? = null,
    val type: String? = null,
) : Parcelable {

    class Builder(private val uri: String) {
        private var id: String? = null
        private var title: String? = null
        private var type: String? = null

        fun id(id: String?) = apply { this.id = id }
        fun title(title: String?) = apply { this.title = title }
        fun type(type: String?) = apply { this.type = type }
        fun build() = DhAudio(uri = uri, id = id, title = title, type = type)
    }
}
