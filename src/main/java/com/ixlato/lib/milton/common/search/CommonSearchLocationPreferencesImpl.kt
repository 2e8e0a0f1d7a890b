/*
 * Stores the sort-by-location choice as a single boolean in the given SharedPreferences, writing
 * it synchronously through commit.
 */
package com.ixlato.lib.milton.common.search

import android.content.SharedPreferences

class CommonSearchLocationPreferencesImpl(
  private val prefs: SharedPreferences
) : CommonSearchLocationPreferences {

  companion object {
    private const val LOCATION_PERMISSION = "location_permission"
  }

  override fun saveLocationPreference(pref: Boolean) {
    prefs.edit().putBoolean(LOCATION_PERMISSION, pref).commit()
  }

  override fun getLocationPreference(): Boolean? {
    return when {
      // The contains check tells "never saved" (null) apart from a saved false, which getBoolean
      // alone would not do.
      !prefs.contains(LOCATION_PERMISSION) ->
        null
      else ->
        prefs.getBoolean(LOCATION_PERMISSION, false)
    }
  }
}
