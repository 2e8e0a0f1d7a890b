/*
 * Extension wrappers that let an Intent, Activity or Fragment start an activity through
 * ActivityUtils, passing along a View and, in the result variants, a request code. Each wrapper
 * only reorders its receiver and arguments into the matching ActivityUtils call. The view-first
 * Intent variants at the end go through the Activity and Fragment extensions above.
 */
package com.ixlato.lib.component.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment

fun Intent.startActivityForResultFragment(fragment: Fragment, view: View, requestCode: Int) {
    ActivityUtils.startActivityForResultFragment(fragment, view, this, requestCode)
}

fun Intent.startActivityForResultActivity(activity: Activity, view: View, requestCode: Int) {
    ActivityUtils.startActivityForResult(activity, view, this, requestCode)
}

fun Fragment.startActivityForResultIntent(intent: Intent, view: View, requestCode: Int) {
    ActivityUtils.startActivityForResultFragment(this, view, intent, requestCode)
}

fun Activity.startActivityForResultIntent(intent: Intent, view: View, requestCode: Int) {
    ActivityUtils.startActivityForResult(this, view, intent, requestCode)
}

fun Activity.startActivity(intent: Intent, view: View) {
    ActivityUtils.startActivity(this, view, intent)
}

fun Fragment.startActivity(intent: Intent, view: View) {
    ActivityUtils.startActivityFragment(this, view, intent)
}

fun Intent.startActivity(view: View) {
    // Uses the view's own context to start from, so no Activity or Fragment is needed.
    ActivityUtils.startActivity(view.context, view, this)
}

fun Intent.startActivityForResultActivity(view: View, activity: Activity, requestCode: Int) {
    // Same as the activity-first variant with the arguments swapped; both end in
    // ActivityUtils.startActivityForResult.
    activity.startActivityForResultIntent(this, view, requestCode)
}

fun Intent.startActivityForResultFragment(view: View, fragment: Fragment, requestCode: Int) {
    fragment.startActivityForResultIntent(this, view, requestCode)
}
