/*
 * Playback paused.
 */
package com.ixlato.lib.audioplayer.events

import com.ixlato.lib.audioplayer.DhAudio

/**
 * Carries only the audio it is about; use isItem to check whether it concerns the player's own
 * audio.
 */
class PauseEvent(audio: DhAudio?) : AudioBaseEvent(audio)
