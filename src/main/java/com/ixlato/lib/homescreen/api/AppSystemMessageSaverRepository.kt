/*
 * Saves and reads back one SystemMessageState per system message id, where null means nothing is
 * stored.
 */
package com.ixlato.lib.homescreen.api

interface AppSystemMessageSaverRepository {
    fun saveSystemMessageSelection(
        systemMessageId: Int,
        ruleSelection: AppSystemMessageRepository.SystemMessageState
    )

    fun getSystemMessageSelection(
        systemMessageId: Int,
    ): AppSystemMessageRepository.SystemMessageState?
}
