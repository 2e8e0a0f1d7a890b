/*
 * Holds one shared constant, GOZIO_MAP_VERSION.
 */
package com.ixlato.lib.gozio

object GozioConstants {
    const val GOZIO_MAP_VERSION = 4
}
