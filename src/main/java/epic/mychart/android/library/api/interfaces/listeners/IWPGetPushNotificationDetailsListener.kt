package epic.mychart.android.library.api.interfaces.listeners

/**
 * Receives the result of fetching the details of a push notification.
 */
interface IWPGetPushNotificationDetailsListener {
    /**
     * Callback used once the push notification details have been fetched.
     *
     * @param pushNotificationsDetail  Map of the fetched data.
     */
    fun onGetPushNotificationDetails(pushNotificationsDetail: Map<String, String>)

    /**
     * Callback used once the attempt to fetch the push notification details has failed.
     */
    fun onFailToGetPushNotificationDetails()
}
