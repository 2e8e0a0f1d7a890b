/*
 * Extension properties that turn a RemoteMessage's data map into AppLinkPushData, and that data
 * into the analytic reported when the notification is opened.
 */
@file:JvmName("AppLinkPushDataKt")

package com.ixlato.app.enterprise.notifications

import com.ixlato.lib.notifications.analytics.DhNotificationOpenedAnalytic
import com.google.firebase.messaging.RemoteMessage

/**
 * A missing or non-string key becomes an empty string, so building the data never fails on a
 * sparse payload.
 */
val RemoteMessage.appLinkPush: AppLinkPushData
    get() = AppLinkPushData(
        appLink = (this.data[AppLinkPushData.APP_LINK] as? String) ?: "",
        subject = (this.data[AppLinkPushData.SUBJECT] as? String) ?: "",
        message = (this.data[AppLinkPushData.MESSAGE] as? String) ?: "",
        id = (this.data[AppLinkPushData.ID] as? String) ?: "",
    )

val AppLinkPushData.analytic: DhNotificationOpenedAnalytic
    get() = PushNotificationAnalytic(
        id = id,
        type = PushNotificationType.APP_LINK,
        subject = subject,
    )
