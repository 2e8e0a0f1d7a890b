/*
 * Each read of scope creates a fresh MainScope, so callers never share a scope instance.
 */
package com.ixlato.lib.milton.shared.common

import com.futuremind.koru.ScopeProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class SharedMainScopeProvider: ScopeProvider {
    override val scope: CoroutineScope
        get() = MainScope()
}
