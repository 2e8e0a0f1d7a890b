/*
 * Playback reached the end and the player was released.
 */
package com.ixlato.lib.audioplayer.events

import com.ixlato.lib.audioplayer.DhAudio

class CompletionEvent(audio: DhAudio?) : AudioBaseEvent(audio)
