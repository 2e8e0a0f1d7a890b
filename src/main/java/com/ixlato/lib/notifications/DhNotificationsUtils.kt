/*
 * Resolves a sound file name, such as one read from a notification bundle, to an android.resource
 * URI for a matching raw resource in the app package. When no such resource exists, it falls back
 * to the system's default notification sound. getRawSoundUriOrDefault wraps getRawSoundUri, which
 * strips the extension through getSoundName before the lookup.
 */
package com.ixlato.lib.notifications

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri

import timber.log.Timber

object DhNotificationsUtils {

    private const val RAW_URI = "android.resource://%s/raw/%s"

    @JvmStatic
    fun getRawSoundUri(context: Context, soundFile: String?): Uri? {

        val soundName = getSoundName(soundFile) ?: return null
        val packageName = context.packageName
        val res = context.resources.getIdentifier(soundName, "raw", packageName)
        // getIdentifier returns 0 when no raw resource has that name, so only a positive id
        // produces a URI.
        if (res > 0) {
            val resUri = String.format(RAW_URI, packageName, soundName)
            return Uri.parse(resUri)
        }
        return null
    }


    @JvmStatic
    fun getRawSoundUriOrDefault(context: Context, soundFile: String?): Uri {
        var soundUri = getRawSoundUri(context, soundFile)
        if (soundUri == null) {
            Timber.e("Error sound: %s is not in the project's raw folder", soundFile)
            // The fallback means a caller of this method always gets a sound to play, even for an
            // unknown or null name.
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }
        return soundUri
    }

    @JvmStatic
    private fun getSoundName(nameFromBundle: String?): String? {
        // Splitting "chime.mp3" on dots gives ["chime", "mp3"], so "chime" is returned; a name
        // without dots comes back whole, and null stays null.
        val temp = nameFromBundle?.split("\\.".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        if (temp != null && temp.isNotEmpty())
            return temp[0]
        else
            return nameFromBundle
    }
}
