/*
 * Builds one audio-listened tracking event from a DhAudio and the seconds elapsed, under a single
 * name for both channels. The duet payload is a JSON string and the Firebase payload is a Bundle,
 * and each is rebuilt every time it is read.
 */
package com.ixlato.lib.audioplayer.analytics

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.audioplayer.DhAudio
import org.json.JSONObject

class DhAudioListenedAnalytic(
    private val audio: DhAudio,
    private val elapsedTimeSec: Long,
) : DhTracker.Event() {
    override val duetName: String = NAME

    override val duetData: String
        get() {
            val duetData = JSONObject()
            // A null id or type is written as an empty string, so every key is always present.
            duetData.put(ID, audio.id ?: "")
            duetData.put(TYPE, audio.type ?: "")
            duetData.put(ELAPSED_TIME, elapsedTimeSec)
            return duetData.toString()
        }


    override val firebaseName: String = NAME

    /**
     * Unlike duetData, this payload has no id key.
     */
    override val firebaseData: Bundle
        get() =
            Bundle().apply {
                putString(TYPE, audio.type ?: "")
                putLong(ELAPSED_TIME, elapsedTimeSec)
            }

    companion object {
        private const val NAME = "audio_viewed_v3"
        private const val ID = "id"
        private const val TYPE = "type"
        private const val ELAPSED_TIME = "elapsed_time"
    }
}
