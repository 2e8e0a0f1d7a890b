/*
 * Playback started or resumed.
 */
package com.ixlato.lib.audioplayer.events

import com.ixlato.lib.audioplayer.DhAudio

class PlayEvent(audio: DhAudio?) : AudioBaseEvent(audio)
