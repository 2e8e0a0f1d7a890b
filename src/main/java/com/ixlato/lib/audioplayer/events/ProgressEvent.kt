/*
 * How far playback is, in percent of the audio's length.
 */
package com.ixlato.lib.audioplayer.events

import com.ixlato.lib.audioplayer.DhAudio

class ProgressEvent(audio: DhAudio?, val progress: Int) : AudioBaseEvent(audio)
