/*
 * Analytics event sent when a notification is tapped; it travels inside the notification's
 * click intent, so subclasses are Parcelable. deepLink is the link the notification opens, if any.
 */
package com.ixlato.lib.notifications.analytics

import android.os.Parcelable
import com.ixlato.lib.analytics.tracker.DhTracker

abstract class DhNotificationOpenedAnalytic(val deepLink: String?) : DhTracker.Event(), Parcelable
