/*
 * Flow handler that treats the shared dismiss flow as a back press on the hosting activity and
 * hands every other flow to DhFlowHandler's default handling.
 */
package com.ixlato.app.enterprise

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ixlato.lib.common.action.CommonActionDismiss
import com.ixlato.lib.component.ui.DhBaseActionListener
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.mvvm.flowhandler.DhFlowHandler

class GeminiFlowHandler : DhFlowHandler() {
    override fun handleFlow(
        baseActionListener: DhBaseActionListener?,
        flow: Mvvm.Flow,
        activity: AppCompatActivity,
        fragmentManager: FragmentManager,
        onStartActivity: (Intent) -> Unit,
        onStartActivityForResult: (Intent, Int) -> Unit
    ): Boolean {
        return when (flow) {
            CommonActionDismiss.DismissFlow -> {
                // Dismissal goes through the activity's own back handling, and this branch always
                // returns true.
                activity.onBackPressed()
                true
            }

            else -> {
                // Every argument is passed on unchanged, so the base class gets the same listener,
                // fragment manager and launch callbacks.
                super.handleFlow(
                    baseActionListener,
                    flow,
                    activity,
                    fragmentManager,
                    onStartActivity,
                    onStartActivityForResult
                )
            }
        }
    }
}
