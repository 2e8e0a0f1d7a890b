/*
 * Stores each message's state as a JSON string in a private SharedPreferences file. The key is the
 * id as a decimal string, and a Moshi adapter for the sealed state type converts the state to and
 * from JSON.
 */
package com.ixlato.lib.homescreen.api

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

class AppSystemMessageSaverRepositoryImpl(
    context: Context,
    moshi: Moshi
) : AppSystemMessageSaverRepository {
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences(
        APP_SYSTEM_MESSAGE_PREFS,
        Context.MODE_PRIVATE
    )

    private val jsonAdapter: JsonAdapter<AppSystemMessageRepository.SystemMessageState> =
        moshi.adapter(AppSystemMessageRepository.SystemMessageState::class.java)

    override fun saveSystemMessageSelection(
        systemMessageId: Int,
        ruleSelection: AppSystemMessageRepository.SystemMessageState
    ) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read straight after the save sees the new value.
        prefs.edit().putString(
            systemMessageId.toString(),
            jsonAdapter.toJson(ruleSelection)
        ).apply()
    }

    override fun getSystemMessageSelection(systemMessageId: Int): AppSystemMessageRepository.SystemMessageState? {
        val string = prefs.getString(
            systemMessageId.toString(),
            null
        )

        // A missing key returns null without decoding.
        return string?.let {
            jsonAdapter.fromJson(it)
        }
    }

    companion object {
        private const val APP_SYSTEM_MESSAGE_PREFS = "app_system_message_prefs"
    }
}
