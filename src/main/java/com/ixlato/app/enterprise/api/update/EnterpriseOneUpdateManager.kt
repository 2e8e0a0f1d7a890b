/*
 * Waits for the first force-update event on the Rx2Bus, asks Play Core whether an update exists,
 * and if so starts an immediate in-app update flow. It must be registered as a lifecycle observer
 * of the activity. onCreate subscribes, onResume restarts an interrupted flow, and onDestroy drops
 * the subscription. The activity must forward its activity results to handleActivityResult. A
 * successful update restarts the app at SplashActivity, and a cancelled one re-checks and shows a
 * blocking dialog. Any other failure is only logged.
 */
package com.ixlato.app.enterprise.api.update

import android.app.Activity
import android.app.AlertDialog
import android.os.Build
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixlato.app.enterprise.R
import com.ixlato.app.enterprise.ui.splash.SplashActivity
import com.ixlato.lib.rx2.bus.Rx2Bus
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/**
 * An [Activity]-specific class responsible for accepting required app updates from the backend API.
 */
class EnterpriseOneUpdateManager(
  private val activity: Activity,
  // By default, listen on a computation thread for the update event
  // coming from the AppForceUpdateInterceptor and show the update dialog on the main thread
  // if necessary.
  // Replace the scheduler with an immediate or test scheduler to prevent RxJava from
  // switching threads.
  private val scheduler: IObservableSchedulerRx2 = IObservableSchedulerRx2.subscribeComputationObserveAndroidMain()
) : DefaultLifecycleObserver {
  private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity)
  /**
   * Only touched from the onCreate and onDestroy lifecycle callbacks, so the unsynchronized lazy
   * mode is used.
   */
  private val compositeDisposable by lazy(LazyThreadSafetyMode.NONE) { CompositeDisposable() }

  override fun onCreate(owner: LifecycleOwner) {
    super.onCreate(owner)
    // take(1) handles just the first 426 event per subscription, so repeated 426 responses cannot
    // stack update flows. The scheduler decides which thread checkForRequiredUpdate runs on.
    val appForceUpdateEventObservable = Rx2Bus.getInstance()
        .register(AppForceUpdateEvent::class.java)
        .take(1)
        .compose(scheduler.schedule())
    // Kept in the composite so onDestroy can dispose it and stop the bus from reaching a destroyed
    // activity.
    compositeDisposable.add(appForceUpdateEventObservable
        .subscribe(
            {
              checkForRequiredUpdate()
            },
            { Timber.e(it, "Error handling force updates") }
        ))
  }

  /**
   * Both UPDATE_AVAILABLE and an in-progress developer-triggered update start the flow. Any other
   * availability, or a failed query, runs updateUnavailableAction, which by default only logs.
   */
  private fun checkForRequiredUpdate(updateUnavailableAction: () -> Unit = ::onUpdateFlowFailure) {
    appUpdateManager.appUpdateInfo
        .addOnSuccessListener { appUpdateInfo ->
          when (appUpdateInfo.updateAvailability()) {
            UpdateAvailability.UPDATE_AVAILABLE -> {
              performUpdate(appUpdateInfo)
            }

            UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
              performUpdate(appUpdateInfo)
            }

            else -> {
              // The app is not required to be updated, proceed with the flow.
              updateUnavailableAction()
            }
          }
        }
        .addOnFailureListener {
          Timber.e(it, "Error checking for available required update")
          updateUnavailableAction()
        }
  }

  /**
   * The IMMEDIATE type blocks the app until it finishes. Its outcome comes back through the
   * activity's result callback tagged with APP_UPDATE_REQUEST_CODE, which handleActivityResult
   * matches.
   */
  private fun performUpdate(appUpdateInfo: AppUpdateInfo) {
    appUpdateManager.startUpdateFlowForResult(
      appUpdateInfo,
      AppUpdateType.IMMEDIATE,
      activity,
      APP_UPDATE_REQUEST_CODE
    )
  }

  /**
   * Runs on every resume but only continues an update already under way. A merely available update
   * is not started here; that waits for a 426 event.
   */
  override fun onResume(owner: LifecycleOwner) {
    appUpdateManager.appUpdateInfo
        .addOnSuccessListener { appUpdateInfo ->
          if (appUpdateInfo.updateAvailability() ==
            UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
          ) {
            // If an in-app update is already running, resume the update.
            Timber.d("Resuming interrupted update")
            performUpdate(appUpdateInfo)
          }
        }
        .addOnFailureListener {
          Timber.e(it, "Error checking for available required update")
          // Failure handling is skipped when the activity is already finishing.
          if (!activity.isFinishing) {
            onUpdateFlowFailure()
          }
        }
  }

  override fun onDestroy(owner: LifecycleOwner) {
    compositeDisposable.clear()
  }

  /**
   * Handles the result of the immediate in-app update flow started by [performUpdate].
   */
  fun handleActivityResult(requestCode: Int, resultCode: Int) {
    // Other request codes are ignored, so the activity can pass every result through here. Result
    // codes outside the three handled cases also do nothing.
    if (requestCode == APP_UPDATE_REQUEST_CODE) {
      when (resultCode) {
        Activity.RESULT_OK -> {
          Timber.d("In-app update accepted by user")
          onUpdateFlowSuccess()
        }

        Activity.RESULT_CANCELED -> {
          // The update was declined or cancelled, explain why it is required.
          Timber.d("In-app update cancelled or denied by user")
          showRequiredUpdateRationale(::onUpdateFlowFailure)
        }

        ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
          // The update failed for some other reason, only report the failure.
          Timber.e("In-app update failed for unknown reason")
          onUpdateFlowFailure()
        }
      }
    }
  }

  /**
   * Queries availability again because the user may have updated in the meantime. Only
   * UPDATE_AVAILABLE shows the dialog. Any other state, including an in-progress
   * developer-triggered update, or a failed query, runs updateUnavailableAction instead.
   */
  private fun showRequiredUpdateRationale(updateUnavailableAction: () -> Unit) {
    // Re-check to see if the update is still required. If it is, show an AlertDialog indicating
    // the app update is required. If not, just continue with the flow.
    appUpdateManager.appUpdateInfo
        .addOnSuccessListener { appUpdateInfo ->
          if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            // The dialog is non-cancelable, so the user must choose. "Update" restarts the
            // immediate flow with the fresh info, and "Close" finishes the activity.
            AlertDialog.Builder(activity)
                .setTitle(
                    activity.getString(R.string.app_update_rationale_dialog_title)
                )
                .setMessage(
                    activity.getString(R.string.app_update_rationale_dialog_message)
                )
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.app_update_rationale_dialog_button_update)) { _, _ ->
                  performUpdate(appUpdateInfo)
                }
                .setNegativeButton(activity.getString(R.string.app_update_rationale_dialog_button_close)) { _, _ ->
                  activity.finish()
                }
                .show()
          } else {
            // The app update requirement has been satisfied already, 🙌
            // continue with the normal user flow
            updateUnavailableAction()
          }
        }.addOnFailureListener {
          Timber.e(it, "Error rechecking for available required update")
          updateUnavailableAction()
        }
  }

  /**
   * No UI is shown; the failure message string is only written to the debug log.
   */
  private fun onUpdateFlowFailure() {
    // For now we just log the error.
    Log.d("Update Fail", activity.getString(R.string.app_update_failure_dialog_message))
  }

  private fun onUpdateFlowSuccess() {
    // Launches SplashActivity before finishing this activity, so the user lands on a fresh start
    // after the update.
    activity.startActivity(SplashActivity.getLaunchIntent(activity))
    // overrideActivityTransition exists only from API 34, so older versions keep the default
    // transition.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      activity.overrideActivityTransition(
        Activity.OVERRIDE_TRANSITION_OPEN,
        android.R.anim.fade_in,
        android.R.anim.fade_out
      )
    }
    // Restart the flow from the splash screen.
    activity.finishAfterTransition()
  }

  companion object {
    /**
     * Links startUpdateFlowForResult to handleActivityResult. It must not collide with other
     * request codes this activity uses, or their results would be treated as update results.
     */
    private const val APP_UPDATE_REQUEST_CODE = 894
  }
}
