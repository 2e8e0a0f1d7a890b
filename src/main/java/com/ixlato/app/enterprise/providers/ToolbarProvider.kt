/*
 * Styles each screen's toolbar from homescreen toolbar data. updateToolbarStyle subscribes to the
 * repository on the injected schedulers and applies each result through setupToolbar. The
 * subscription is registered with the activity's disposables, which only DhBaseActivity offers
 * here. Navigation is never handled by this listener.
 */
package com.ixlato.app.enterprise.providers

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.ixlato.lib.component.toolbar.DhToolbarHelper
import com.ixlato.lib.component.toolbar.DhToolbarProvider
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.homescreen.api.HomescreenRepository
import com.ixlato.lib.homescreen.ui.tabs.setupToolbar
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import timber.log.Timber

/**
 * Toolbar style listener
 *
 * This listener is used for styling the toolbar for each screen
 */
class ToolbarProvider(
    private val context: Context,
    private val homescreenRepository: HomescreenRepository,
    private val schedulerRx2: IObservableSchedulerRx2
) : DhToolbarProvider.StyleListener,
    DhToolbarHelper.NavigationListener {

    override fun updateToolbarStyle(
        activity: AppCompatActivity,
        helper: DhToolbarHelper
    ) {
        // addToDisposables exists only on DhBaseActivity, so other activities get no styling and
        // only an error log.
        if (activity is DhBaseActivity) {
            val disposable =
                    homescreenRepository.homescreenToolbar
                    .compose(schedulerRx2.schedule())
                    .subscribe({ data ->
                        setupToolbar(
                            helper,
                            activity,
                            data.toolbar
                        )
                    }, { error ->
                        Timber.e(error, "Error setting the toolbar style for: $activity")

                    })
            // Registering the disposable ties the subscription to this activity instead of leaving
            // it unowned.
            activity.addToDisposables(disposable)
        } else {
            Timber.e("Error activity $activity does not support updating the toolbar style")
        }
    }

    /**
     * Always false, so this listener performs no navigation of its own.
     */
    override fun onPerformNavigation(): Boolean {
        return false
    }
}
