/*
 * How much of the audio stream is buffered, in percent.
 */
package com.ixlato.lib.audioplayer.events

import com.ixlato.lib.audioplayer.DhAudio

class BufferingEvent(audio: DhAudio?, val percent: Int) : AudioBaseEvent(audio)
