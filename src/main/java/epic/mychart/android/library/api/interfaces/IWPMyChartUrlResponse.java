package epic.mychart.android.library.api.interfaces;

/**
 * A signed-in portal web address made by WPAPIWebViewManager: the address, and the sign-on data
 * to post to it when the organization signs web sessions on by POST.
 */
public interface IWPMyChartUrlResponse {
    String getMyChartUrl();

    /** @return true when uriEncodedSsoPostData must be posted to the address. */
    boolean isSsoPost();

    String getUriEncodedSsoPostData();
}
