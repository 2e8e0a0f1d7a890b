/*
 * Adapters that let a fragment, an activity or a view pass a flow to a FlowHandler with its own
 * context filled in. Each one picks the activity, fragment manager and start-activity callbacks
 * for its host, so activities launched for a result report back to that host.
 */
@file:JvmName("FlowHandlerExtKt")

package com.ixlato.lib.mvvm.flowhandler

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ixlato.lib.component.ui.DhBaseActionListener
import com.ixlato.lib.mvvm.Mvvm

/**
 * A fragment passes its child fragment manager. requireActivity() throws when the fragment is not
 * attached, and the cast fails unless the host is an AppCompatActivity.
 */
fun Fragment.handleMvvmFlow(
    flowHandler: FlowHandler,
    baseActionListener: DhBaseActionListener?,
    flow: Mvvm.Flow
): Boolean = flowHandler.handleFlow(
    baseActionListener = baseActionListener,
    flow = flow,
    activity = this.requireActivity() as AppCompatActivity,
    fragmentManager = this.childFragmentManager,
    onStartActivity = { startActivity(it) },
    onStartActivityForResult = { intent, action -> startActivityForResult(intent, action) }
)


fun AppCompatActivity.handleMvvmFlow(
    flowHandler: FlowHandler,
    baseActionListener: DhBaseActionListener?,
    flow: Mvvm.Flow
): Boolean = flowHandler.handleFlow(
    baseActionListener = baseActionListener,
    flow = flow,
    activity = this,
    fragmentManager = this.supportFragmentManager,
    onStartActivity = { startActivity(it) },
    onStartActivityForResult = { intent, action -> startActivityForResult(intent, action) }
)


/**
 * A view has no activity of its own, so the caller passes one, and launches and results go through
 * that activity.
 */
fun ViewGroup.handleMvvmFlow(
    flowHandler: FlowHandler,
    baseActionListener: DhBaseActionListener?,
    flow: Mvvm.Flow,
    activity: AppCompatActivity,
): Boolean = flowHandler.handleFlow(
    baseActionListener = baseActionListener,
    flow = flow,
    activity = activity,
    fragmentManager = activity.supportFragmentManager,
    onStartActivity = { activity.startActivity(it) },
    onStartActivityForResult = { intent, action ->
        activity.startActivityForResult(
            intent,
            action
        )
    }
)
