/*
 * Stand-in for the Koru library, which no registry serves: what gives a coroutine scope to the code
 * that launches work on behalf of a caller.
 */
package com.futuremind.koru

import kotlinx.coroutines.CoroutineScope

interface ScopeProvider {
    val scope: CoroutineScope
}
