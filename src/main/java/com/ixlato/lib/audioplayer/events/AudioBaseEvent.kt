/*
 * Base of the playback events the audio services post on the event bus; each carries the audio it
 * is about, so a player can ignore events of other audio.
 */
package com.ixlato.lib.audioplayer.events

import com.ixlato.lib.audioplayer.DhAudio

abstract class AudioBaseEvent(val audio: DhAudio?) {
    /**
     * Whether the event is about the given audio (same source and id).
     */
    fun isItem(other: DhAudio?): Boolean =
        audio != null && other != null && audio.uri == other.uri && audio.id == other.id
}
