/*
 * Points Koin's Compose defaults at the running program's Koin: koin-compose keeps the first Koin
 * (and its root scope) it met as the lazy default of LocalKoinApplication and LocalKoinScope for the
 * whole JVM, so a later test's koinViewModel() would resolve from the earlier, closed Koin. Call from
 * an @Before method of a class whose tests open screens that use koinViewModel().
 */
package com.ixlato.app.enterprise.testing

import androidx.compose.runtime.CompositionLocal
import org.koin.compose.LocalKoinApplication
import org.koin.compose.LocalKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.mp.KoinPlatform

object KoinComposeReset {

    @OptIn(KoinInternalApi::class)
    fun reset() {
        relazy(LocalKoinApplication) { KoinPlatform.getKoin() }
        relazy(LocalKoinScope) { KoinPlatform.getKoin().scopeRegistry.rootScope }
    }

    private fun relazy(local: CompositionLocal<*>, value: () -> Any) {
        val holder = CompositionLocal::class.java.getDeclaredField("defaultValueHolder").apply { isAccessible = true }.get(local)
        holder.javaClass.getDeclaredField("current\$delegate").apply { isAccessible = true }.set(holder, lazy(value))
    }
}
