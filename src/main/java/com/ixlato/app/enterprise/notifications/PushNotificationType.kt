/*
 * The kinds of push message the app handles, each with the string sent as the payload's "type"
 * value, which also names the notification's channel.
 */
package com.ixlato.app.enterprise.notifications

enum class PushNotificationType(val type: String) {
    APP_LINK("app_link"),
}
