/*
 * Gson response model that wraps a single PushNotification under the "PushNotification" JSON key;
 * Gson uses the no-argument constructor, and code can build one with the other.
 */
package epic.mychart.android.library.pushnotifications;

import com.google.gson.annotations.SerializedName;

public class GetPushNotificationDetailsResponse {

    @SerializedName("PushNotification")
    private PushNotification _pushNotification;

    @SuppressWarnings("UnusedDeclaration")
    public GetPushNotificationDetailsResponse() {  //Default constructor for gson
    }

    public GetPushNotificationDetailsResponse(PushNotification pushNotification) {
        _pushNotification = pushNotification;
    }

    public PushNotification getPushNotification() {
        return _pushNotification;
    }
}
