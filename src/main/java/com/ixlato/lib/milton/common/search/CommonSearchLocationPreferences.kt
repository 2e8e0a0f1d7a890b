package com.ixlato.lib.milton.common.search

/** Methods for reading and writing user preferences from shared preferences. */
interface CommonSearchLocationPreferences {
  /**
   * Save the location preference - [pref] indicates whether or not the user wants to
   * turn on or off sort by location.
   */
  fun saveLocationPreference(pref: Boolean)

  /** Returns true or false if the user has a location preference or null if unknown. */
  fun getLocationPreference(): Boolean?
}
