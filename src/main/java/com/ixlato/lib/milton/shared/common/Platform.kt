/*
 * Each read of logger builds a new TimberLogger instance.
 */
package com.ixlato.lib.milton.shared.common

import co.touchlab.kermit.Logger

val logger: Logger
    get() = TimberLogger()
