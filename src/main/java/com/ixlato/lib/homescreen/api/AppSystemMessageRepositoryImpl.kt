/*
 * Decides on each call whether a system message dialog is due. It reads the message's stored state
 * from the saver and compares it with the current time or app launch count. A missing state is
 * first saved as NotShown and then checked again. The dialog it builds saves a Positive or
 * Negative state when a button is clicked, so later calls follow that button's hide rule, and
 * Permanent hides the message for good.
 */
package com.ixlato.lib.homescreen.api

import com.ixlato.lib.alert.Alert
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.homescreen.ui.systemmessage.AppSystemMessage
import com.ixlato.lib.milton.common.systemmessage.CommonSystemMessage

class AppSystemMessageRepositoryImpl(
    private val appLaunchCounter: AppLaunchCounter,
    private val messageSaver: AppSystemMessageSaverRepository
) : AppSystemMessageRepository {

    /**
     * Returns null at once when the message or its id is null. A hide rule other than PeriodicTime
     * or PeriodicAppLaunches also gives null.
     */
    override fun getSystemMessageAlertIfNeeded(appSystemMessage: AppSystemMessage?, actionHandler: (CommonAction) -> Unit, dismissHandler: () -> Unit): Alert<*>? = appSystemMessage?.id?.let { id ->
        val systemMessageSelection = messageSaver.getSystemMessageSelection(id)
        when (systemMessageSelection) {
            is AppSystemMessageRepository.SystemMessageState.Positive -> {
                // After a positive click, the positive hide rule decides when the message may
                // return.
                when (val positiveButtonHideRules = appSystemMessage.positiveButtonHideRules) {
                    is AppSystemMessage.Permanent -> null
                    is AppSystemMessage.PeriodicTime -> {
                        val currentTimeMillis = System.currentTimeMillis()
                        val alert = appSystemMessage.systemMessage?.createAppSystemMessage(appSystemMessage, actionHandler, dismissHandler)

                        val millisDifference = currentTimeMillis - systemMessageSelection.dateTimeMillis
                        when {
                            // A null interval becomes Long.MAX_VALUE, so the message stays hidden,
                            // and a clock set back makes the difference negative, which also hides
                            // it. Example: clicked at 1,000 ms with a 500 ms interval, a call at
                            // 1,600 ms gives 600 ≥ 500 and returns the dialog, while a call at
                            // 1,200 ms returns null.
                            millisDifference >= (positiveButtonHideRules.milliseconds ?: Long.MAX_VALUE) -> alert
                            else -> null
                        }
                    }
                    is AppSystemMessage.PeriodicAppLaunches -> {
                        val currentLaunchCount = appLaunchCounter.currentAppLaunchCount()
                        val launchesDifference = currentLaunchCount - systemMessageSelection.launchCount
                        val alert = appSystemMessage.systemMessage?.createAppSystemMessage(appSystemMessage, actionHandler, dismissHandler)
                        when {
                            // Compares the launches since the click with the message's
                            // appLaunchToShow, and a null count becomes -1. Example: clicked on
                            // launch 4 with appLaunchToShow 3, launch 6 gives 2 and null, while
                            // launch 7 gives 3 and the dialog.
                            launchesDifference >= (appSystemMessage.appLaunchToShow ?: -1) -> alert
                            else -> null
                        }
                    }
                    else -> null
                }
            }
            is AppSystemMessageRepository.SystemMessageState.Negative -> {
                // Runs the same checks as the positive branch, using the negative hide rule and
                // the Negative timestamp and launch count.
                when (val negativeButtonHideRules = appSystemMessage.negativeButtonHideRules) {
                    is AppSystemMessage.Permanent -> null
                    is AppSystemMessage.PeriodicTime -> {
                        val currentTimeMillis = System.currentTimeMillis()
                        val alert = appSystemMessage.systemMessage?.createAppSystemMessage(appSystemMessage, actionHandler, dismissHandler)

                        val millisDifference = currentTimeMillis - systemMessageSelection.dateTimeMillis
                        when {
                            millisDifference >= (negativeButtonHideRules.milliseconds ?: Long.MAX_VALUE) -> alert
                            else -> null
                        }
                    }
                    is AppSystemMessage.PeriodicAppLaunches -> {
                        val currentLaunchCount = appLaunchCounter.currentAppLaunchCount()
                        val launchesDifference = currentLaunchCount - systemMessageSelection.launchCount
                        val alert = appSystemMessage.systemMessage?.createAppSystemMessage(appSystemMessage, actionHandler, dismissHandler)
                        when {
                            launchesDifference >= (appSystemMessage.appLaunchToShow ?: -1) -> alert
                            else -> null
                        }
                    }
                    else -> null
                }
            }
            is AppSystemMessageRepository.SystemMessageState.NotShown -> {
                val currentLaunchCount = appLaunchCounter.currentAppLaunchCount()
                // Example: a message first seen on launch 5 saves 4, so the difference is 1. With
                // appLaunchToShow 3 the dialog first appears on launch 7, and with null it appears
                // at once.
                val launchesDifference = currentLaunchCount - systemMessageSelection.appLaunchCount
                when {
                    launchesDifference >= (appSystemMessage.appLaunchToShow ?: -1) -> appSystemMessage.systemMessage?.createAppSystemMessage(appSystemMessage, actionHandler, dismissHandler)
                    else -> null
                }
            }
            else -> {
                // Nothing stored yet: start counting launches from the previous launch
                messageSaver.saveSystemMessageSelection(
                    id,
                    AppSystemMessageRepository.SystemMessageState.NotShown(appLaunchCounter.currentAppLaunchCount() - 1)
                )
                // The second call relies on the saver returning the NotShown state just saved, so
                // it lands in the NotShown branch and does not recurse again.
                getSystemMessageAlertIfNeeded(appSystemMessage, actionHandler, dismissHandler)
            }
        }
    }

    /**
     * Builds the dialog only when the message has an id, and otherwise returns null. Each click
     * first saves the click time and current launch count as Positive or Negative. A positive
     * click then runs the positive action through actionHandler if one is set, and a negative
     * click calls dismissHandler.
     */
    private fun CommonSystemMessage.createAppSystemMessage(appSystemMessage: AppSystemMessage, actionHandler: (CommonAction) -> Unit, dismissHandler: () -> Unit) = appSystemMessage.id?.let { id ->
        createDialog(
            onPositive = {
                messageSaver.saveSystemMessageSelection(
                    id,
                    AppSystemMessageRepository.SystemMessageState.Positive(
                        dateTimeMillis = System.currentTimeMillis(),
                        launchCount = appLaunchCounter.currentAppLaunchCount()
                    )
                )
                appSystemMessage.positiveAction?.let(actionHandler)
            },
            onNegative = {
                messageSaver.saveSystemMessageSelection(
                    id,
                    AppSystemMessageRepository.SystemMessageState.Negative(
                        dateTimeMillis = System.currentTimeMillis(),
                        launchCount = appLaunchCounter.currentAppLaunchCount()
                    )
                )
                dismissHandler()
            }
        )
    }
}
