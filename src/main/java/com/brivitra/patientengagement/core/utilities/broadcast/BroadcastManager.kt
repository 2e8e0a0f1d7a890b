/*
 * Sends and receives broadcasts within the app: receivers are registered as not exported, and sent
 * intents are limited to the app's own package. When the application component reports a test
 * environment, each receiver is registered through a logging wrapper, sends are logged, and
 * unregister failures are rethrown instead of only logged. receiverMap keeps each wrapper so that
 * unregistration finds the object the Context actually holds. Every public alias leads into
 * registerReceiver, sendBroadcast or unregisterReceiver.
 */
package com.brivitra.patientengagement.core.utilities.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

object BroadcastManager {

    /**
     * The lock covers getting the map, including its lazy creation, but not the getOrPut, get and
     * remove calls made on it afterward.
     */
    @get:Synchronized
    private val receiverMap : MutableMap<BroadcastReceiver, BroadcastReceiver> by lazy { createReceiverMap() }

    private fun createReceiverMap() = LinkedHashMap<BroadcastReceiver, BroadcastReceiver>()

    /**
     * Returns a wrapper that logs each broadcast before passing it on, reusing a wrapper created earlier.
     */
    private fun BroadcastReceiver.getOrCreateDebugReceiver() : BroadcastReceiver =
        receiverMap.getOrPut(this) {
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // Logs before handing over, so a RECEIVED entry is written even if the wrapped
                    // receiver throws.
                    logReceived(this@getOrCreateDebugReceiver, intent)
                    this@getOrCreateDebugReceiver.onReceive(context, intent)
                }
            }
        }

    /**
     * Returns the debug wrapper registered for this receiver and forgets it, or the receiver itself if it has none.
     */
    private fun BroadcastReceiver?.unwrap() : BroadcastReceiver? {
        // With no map entry the receiver itself is returned, which covers receivers registered
        // while debug was off; a null receiver comes back as null.
        val debugReceiver = receiverMap[this] ?: return this
        receiverMap.remove(this)
        return debugReceiver
    }

    /**
     * Read again on every access, so registering, sending and unregistering each check the current
     * component state.
     */
    private val isDebugEnabled
        get() = ComponentAPIProvider.getComponentAPI(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        )?.isTestEnvironment == true

    private fun logSent(intent: Intent) {
        Log.i(
            "MyChartBroadcastManager",
            """
                SENT broadcast
                    INTENT: ${intent}
                    ACTION: ${intent.getActionOrEmpty()}
            """.trimIndent()
        )
    }

    private fun logReceived(receiver: BroadcastReceiver, intent: Intent?) {
        Log.i(
            "MyChartBroadcastManager",
            """
                RECEIVED broadcast
                    RECEIVER: $receiver
                    INTENT: $intent
                    ACTION: ${intent.getActionOrEmpty()}
            """.trimIndent()
        )
    }

    @JvmStatic
    fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) : Intent? {
        // The returned value is the current sticky intent matching filter, or null, as the
        // platform reports it.
        return ContextCompat.registerReceiver(
            context,
            if (isDebugEnabled) receiver.getOrCreateDebugReceiver() else receiver,
            filter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }


    @JvmStatic
    fun registerReceiverForAction(context: Context, receiver: BroadcastReceiver, action: String) : Intent? {
        return registerReceiver(context, receiver, createIntentFilterFromActions(action))
    }

    @JvmStatic
    fun sendBroadcast(context: Context, intent: Intent) {
        // setPackage changes the caller's Intent in place, so only receivers in this app get the
        // broadcast.
        context.sendBroadcast(
            intent.apply { setPackage(context.applicationContext.packageName) }
        )

        // Logging comes after sending, so the logged intent already carries the package.
        if (isDebugEnabled) {
            logSent(intent)
        }
    }

    @JvmStatic
    fun sendBroadcastAction(context: Context, action: String) {
        // The new intent carries only the action, and sendBroadcast then limits it to this
        // package.
        sendBroadcast(context, Intent(action))
    }

    @JvmStatic
    fun unregisterReceiver(context: Context, receiver: BroadcastReceiver?) {
        // A null receiver is ignored. unwrap removes the map entry before the attempt, so the
        // wrapper is dropped even if unregistering then throws.
        val unwrappedReceiver = receiver.unwrap() ?: return

        try {
            // When debug registration was used, the Context holds the wrapper, not the caller's
            // receiver, so the unwrapped value must be passed here.
            context.unregisterReceiver(unwrappedReceiver)
        } catch (e: IllegalArgumentException) {
            // Unregistering a receiver the Context does not hold raises IllegalArgumentException.
            // Outside a test environment it is only logged, under the caller's receiver.
            Log.e(
                "MyChartBroadcastManager",
                "Caught exception while unregistering $receiver:\n${Log.getStackTraceString(e)}"
            )
            // In a test environment the exception is rethrown so that a register and unregister
            // mismatch stops the run.
            if (isDebugEnabled) {
                throw e
            }
        }
    }

    // The same operations under the other names and argument forms the callers use.

    @JvmStatic
    fun registerReceiver(context: Context, receiver: BroadcastReceiver, action: String): Intent? =
        registerReceiverForAction(context, receiver, action)

    @JvmStatic
    fun register(context: Context, receiver: BroadcastReceiver, filter: IntentFilter): Intent? =
        registerReceiver(context, receiver, filter)

    @JvmStatic
    fun registerLocalReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter): Intent? =
        registerReceiver(context, receiver, filter)

    @JvmStatic
    fun unregister(context: Context, receiver: BroadcastReceiver?) = unregisterReceiver(context, receiver)

    @JvmStatic
    fun unregisterLocalReceiver(context: Context, receiver: BroadcastReceiver?) = unregisterReceiver(context, receiver)

    @JvmStatic
    fun sendBroadcast(context: Context, action: String) = sendBroadcastAction(context, action)

    @JvmStatic
    fun send(context: Context, intent: Intent) = sendBroadcast(context, intent)

    @JvmStatic
    fun broadcastIntent(context: Context, intent: Intent) = sendBroadcast(context, intent)

    @JvmStatic
    fun sendIntentBroadcast(context: Context, intent: Intent) = sendBroadcast(context, intent)

    @JvmStatic
    fun sendLocalBroadcast(context: Context, intent: Intent) = sendBroadcast(context, intent)

    @JvmStatic
    fun sendLocalBroadcast(context: Context, action: String) = sendBroadcastAction(context, action)

    @JvmStatic
    fun broadcastAction(context: Context, action: String) = sendBroadcastAction(context, action)

    @JvmStatic
    fun sendActionBroadcast(context: Context, action: String) = sendBroadcastAction(context, action)

    @JvmStatic
    fun sendLocalBroadcastAction(context: Context, action: String) = sendBroadcastAction(context, action)
}
