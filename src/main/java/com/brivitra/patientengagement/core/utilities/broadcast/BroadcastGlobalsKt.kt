@file:JvmName("BroadcastGlobalsKt")

package com.brivitra.patientengagement.core.utilities.broadcast

import android.content.Intent
import android.content.IntentFilter

/**
 * Constructs an [IntentFilter] from [actions].
 */
fun createIntentFilterFromActions(vararg actions: String) =
    IntentFilter().also { filter -> actions.forEach { filter.addAction(it) } }

/**
 * Constructs an [IntentFilter] from [actions].
 */
fun createIntentFilter(actions: Collection<String>) =
    IntentFilter().also { filter -> actions.forEach { filter.addAction(it) } }

/**
 * Returns the action of this [Intent], or an empty string if the action is `null`.
 */
@JvmName("getBroadcastAction")
fun Intent?.getActionOrEmpty() =
    this?.action.orEmpty()

/**
 * The same as [getActionOrEmpty], under the name the sign-in callers use.
 */
fun getIntentAction(intent: Intent?) = intent.getActionOrEmpty()
