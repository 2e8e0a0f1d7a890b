/*
 * Each read of logger builds a new Kermit Logger that writes through a new TimberLogger.
 */
package com.ixlato.lib.milton.shared.common

import co.touchlab.kermit.Logger
import co.touchlab.kermit.StaticConfig

val logger: Logger
    get() = Logger(StaticConfig(logWriterList = listOf(TimberLogger())))
