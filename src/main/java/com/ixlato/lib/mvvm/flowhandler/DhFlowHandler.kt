/*
 * Turns a navigation request from a view model into the matching Android action: starting an
 * activity, showing an alert or a dialog fragment, pushing a fragment through the action listener,
 * closing the screen with a result, or running a custom action on the activity. The caller
 * supplies the activity, fragment manager and start-activity callbacks, so launches go through
 * whichever component called in. Every recognised flow type returns true, and anything else
 * returns false so the caller can deal with it.
 */
package com.ixlato.lib.mvvm.flowhandler

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.ixlato.lib.component.ui.DhBaseActionListener
import com.ixlato.lib.component.utils.showAllowingStateLoss
import com.ixlato.lib.mvvm.FlowActionWithActivity
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.mvvm.FlowAlertDialog
import com.ixlato.lib.mvvm.FlowClose
import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.mvvm.FlowFragmentDialog
import com.ixlato.lib.mvvm.Mvvm

open class DhFlowHandler : FlowHandler {

    override fun handleFlow(
        baseActionListener: DhBaseActionListener?,
        flow: Mvvm.Flow,
        activity: AppCompatActivity,
        fragmentManager: FragmentManager,
        onStartActivity: (Intent) -> Unit,
        onStartActivityForResult: (Intent, Int) -> Unit,
    ): Boolean =
        when (flow) {
            is FlowActivity -> {
                // A result code above zero sends the launch through the for-result callback, using
                // that code as the request code. Zero or a negative value starts the activity
                // without expecting a result.
                val useStartForResult = flow.resultCode > 0
                val launchIntent = flow.getLaunchIntent(activity)

                if (useStartForResult) {
                    onStartActivityForResult(launchIntent, flow.resultCode)
                } else {
                    onStartActivity(launchIntent)
                }

                val animIn = flow.inAnimation
                val animOut = flow.outAnimation

                // The transition is overridden only when both animations are set; if only one is
                // set, it is ignored.
                if (animIn != null && animOut != null) {
                    activity.overridePendingTransition(animIn, animOut)
                }
                true
            }
            is FlowAlertDialog -> {
                flow.getAlertDialog(activity).show()
                true
            }
            is FlowFragment -> {

                val animation = flow.animation
                val fragmentTag = flow.fragmentTag

                // With no animation the listener's default push is used; otherwise the animation
                // is passed along with the tag.
                if (animation == null) {
                    baseActionListener?.pushFragment(fragment = flow.getFragment(), tag = fragmentTag)
                } else {
                    baseActionListener?.pushFragment(flow.getFragment(), animation, fragmentTag)
                }

                true
            }
            is FlowFragmentDialog -> {
                val fragmentDialog = flow.getFragment()
                // Without an explicit tag, the dialog's class simple name is used, so an instance
                // of ConfirmDialog is shown under the tag "ConfirmDialog".
                val fragmentTag = flow.getFragmentTag() ?: fragmentDialog::class.java.simpleName
                fragmentDialog.showAllowingStateLoss(fragmentManager, fragmentTag)

                true
            }
            is FlowClose -> {
                val bundle = flow.data
                // Comparing with true makes a null answer from finishActivity() count as false.
                val killActivity = flow.finishActivity() == true
                var myResultCode = Activity.RESULT_CANCELED

                if (flow.isOk) {
                    myResultCode = Activity.RESULT_OK
                }

                // The OK or cancel choice above is passed on with or without data; the data, when
                // there is any, travels under the flow's key.
                if (bundle != null) {
                    val intent = Intent()
                    intent.putExtra(flow.dataKey, bundle)
                    activity.setResult(myResultCode, intent)
                } else {
                    activity.setResult(myResultCode)
                }

                if (killActivity) {
                    activity.finish()
                } else {
                    // if we have items in the fragment backstack, pop the fragment instead of finishing
                    if (fragmentManager.backStackEntryCount > 0) {
                        fragmentManager.popBackStack()

                    } else {
                        activity.finish()
                    }
                }

                true
            }
            is FlowActionWithActivity -> {
                flow.doAction(activity)
                true
            }
            else -> {
                // Unrecognised flow types return false, leaving them to the caller.
                false
            }
        }
}
