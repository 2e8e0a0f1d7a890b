/*
 * Gson model of a push notification's server id, deep link URL and focus WPR; being Serializable,
 * it can be placed in Intent extras.
 */
package epic.mychart.android.library.pushnotifications;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushNotification implements Serializable {
    @SerializedName("PushNotificationID")
    public String _pushNotificationId;

    @SerializedName("DeepLinkURL")
    public String _deepLinkUrl;

    @SerializedName("FocusWPR")
    public String _focusWpr;

    public String getDeepLinkUrl() {
        return _deepLinkUrl;
    }

}
