package com.ixlato.lib.milton.common.debug

/**
 * Interface used to identify whether the app is being run as a debug build
 * This can be implemented and injected into the common lib to create debug only features
 */
interface DebugProvider {
  /**
   * Whether this is a debug build
   */
  val isDebugBuild: Boolean
}
