/*
 * The audio is prepared and about to start.
 */
package com.ixlato.lib.audioplayer.events

import com.ixlato.lib.audioplayer.DhAudio

class PrepEvent(audio: DhAudio?) : AudioBaseEvent(audio)
