/*
 * Gives Koru the app-wide GlobalScope, so launched work is never cancelled along with an owner.
 */
package com.ixlato.lib.milton.shared.common

import com.futuremind.koru.ScopeProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

class SharedGlobalScopeProvider: ScopeProvider {
    override val scope: CoroutineScope
        get() = GlobalScope
}
