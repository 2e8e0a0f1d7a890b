/*
 * The audio's length and current position in milliseconds, and whether it is playing.
 */
package com.ixlato.lib.audioplayer.events

import com.ixlato.lib.audioplayer.DhAudio

class DurationEvent(
    audio: DhAudio?,
    total: Long,
    current: Long,
    private val isPlaying: Boolean,
) : AudioBaseEvent(audio) {
    val totalDuration: Long = total
    val currentDuration: Long = current

    fun audioPlaying(): Boolean = isPlaying
}
