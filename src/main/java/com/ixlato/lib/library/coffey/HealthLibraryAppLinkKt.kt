/*
 * Uri helpers that recognise library links by authority and extract the id from the last path
 * segment and the optional name query parameter.
 */
@file:JvmName("HealthLibraryAppLinkKt")

package com.ixlato.lib.library.coffey

import android.net.Uri

fun Uri.isCoffey(): Boolean {
  return this.authority == HealthLibraryAppLink.AUTHORITY
}

fun Uri.isCoffeyTopic(): Boolean {
  return pathSegments.size == 2 && pathSegments[0] == HealthLibraryAppLink.TOPIC
}

fun Uri.isCoffeyStory(): Boolean {
  return pathSegments.size == 2 && pathSegments[0] == HealthLibraryAppLink.STORY
}

/**
 * Returns an empty string when there are no path segments, which toFlow treats as no id.
 */
val Uri.coffeyId: String
  get() = pathSegments.lastOrNull() ?: ""

val Uri.coffeyName: String?
  get() = this.getQueryParameter(HealthLibraryAppLink.NAME_PARAM)
