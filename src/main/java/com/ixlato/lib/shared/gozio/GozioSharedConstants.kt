/*
 * Holds the file names of the main and history databases.
 */
package com.ixlato.lib.shared.gozio

object GozioSharedConstants {
  // Database Name
  val GOZIO_DATABASE_NAME = "gozio-wayfinding-datbase-8.db"

  // History Database Name
  val GOZIO_HISTORY_DATABASE_NAME = "gozio-history-database.db"
}
