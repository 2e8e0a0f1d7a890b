/*
 * Holds an Intent to launch and an optional list of back-stack Intents.
 */
package com.ixlato.lib.applinker

import android.content.Intent

data class AppLinkerItem(
    val intent: Intent,
    val backStack: List<Intent>?
)
