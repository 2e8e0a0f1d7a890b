/*
 * Captures a bottom sheet behavior and its progress callback once, and detaches that callback from
 * the behavior whenever the object is invoked.
 */
package com.ixlato.lib.gozio.ui.main

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Custom lambda class to remove the given callback from a [BottomSheetBehavior]. This replaces the
 * following lambda:
 *
 * {
 *     behavior.removeBottomSheetCallback(callback)
 * }
 */
internal class RemoveBottomSheetCallbackLambda(
    private val behavior: BottomSheetBehavior<*>,
    private val callback: ProgressBottomSheetCallback,
) : () -> Unit {
    override fun invoke() {
        behavior.removeBottomSheetCallback(callback)
    }
}
