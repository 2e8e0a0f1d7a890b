/*
 * Two extension functions let an activity or a fragment forward an Mvvm.Flow to the library's
 * handleMvvmFlow. They differ only in receiver, and the default FlowHandler is fetched from Koin
 * on every call that omits it.
 */
package com.ixlato.lib.milton

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.component.ui.DhBaseActionListener
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.mvvm.flowhandler.FlowHandler
import com.ixlato.lib.mvvm.flowhandler.handleMvvmFlow

/**
 * Dispatch [Mvvm.Flow] to the default handler.
 *
 * @param flowHandler root scope's instance of [FlowHandler] by default but can be overridden
 */
fun AppCompatActivity.handleMvvmFlow(
    baseActionListener: DhBaseActionListener?,
    flow: Mvvm.Flow,
    flowHandler: FlowHandler = koin.get(),
): Boolean {
    // This call's parameter order differs from the extension's, so it resolves to the imported
    // function rather than recursing, and its Boolean is returned unchanged.
    return handleMvvmFlow(flowHandler, baseActionListener, flow)
}

/**
 * Dispatch [Mvvm.Flow] to the default handler.
 *
 * @param flowHandler root scope's instance of [FlowHandler] by default but can be overridden
 */
fun Fragment.handleMvvmFlow(
    baseActionListener: DhBaseActionListener?,
    flow: Mvvm.Flow,
    flowHandler: FlowHandler = koin.get(),
): Boolean {
    return handleMvvmFlow(flowHandler, baseActionListener, flow)
}
