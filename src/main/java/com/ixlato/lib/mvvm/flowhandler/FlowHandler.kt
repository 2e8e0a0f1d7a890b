/*
 * Contract for turning an Mvvm.Flow into an Android action using the given activity, fragment
 * manager and launch callbacks; it returns whether the flow was handled.
 */
package com.ixlato.lib.mvvm.flowhandler

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.ixlato.lib.component.ui.DhBaseActionListener
import com.ixlato.lib.mvvm.Mvvm

interface FlowHandler {
    fun handleFlow(
        baseActionListener: DhBaseActionListener?,
        flow: Mvvm.Flow,
        activity: AppCompatActivity,
        fragmentManager: FragmentManager,
        onStartActivity: (Intent) -> Unit,
        onStartActivityForResult: (Intent, Int) -> Unit,
    ): Boolean
}
