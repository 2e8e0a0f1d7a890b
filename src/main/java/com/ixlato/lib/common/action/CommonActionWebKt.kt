/*
 * Maps LaunchType values to and from their lowercase API strings.
 */
@file:JvmName("CommonActionWebKt")

package com.ixlato.lib.common.action

import java.util.Locale
import timber.log.Timber

fun CommonActionWeb.LaunchType.toApi(): String {
  return name.lowercase(Locale.ROOT)
}

/**
 * Uppercases the input, so "in_app" yields IN_APP. Null uses the default's name, and an unmatched
 * name is logged and returns the default.
 */
fun String?.apiToWebLaunchType(default: CommonActionWeb.LaunchType = CommonActionWeb.LaunchType.INTERNAL): CommonActionWeb.LaunchType {
  return try {
    (this?.uppercase(Locale.ROOT)
      ?: default.name).run {
      CommonActionWeb.LaunchType.valueOf(this)
    }
  }
  catch (t: Exception) {
    default.also {
      Timber.e(t, "Error parsing out web launch type: $this defaulting to ${it.name}")
    }
  }
}
