package com.ixlato.lib.milton.setu.version

import epic.mychart.android.library.api.classes.WPAPIFirebaseMessagingService

/**
 * Use this to integrate with Epic messages.
 */
abstract class EpicFirebaseMessagingService : WPAPIFirebaseMessagingService()
