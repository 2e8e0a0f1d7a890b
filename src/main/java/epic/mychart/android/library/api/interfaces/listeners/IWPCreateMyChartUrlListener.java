package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.interfaces.IWPMyChartUrlResponse;

/**
 * Told the signed-in portal web address made by WPAPIWebViewManager, or why it could not be made.
 */
public interface IWPCreateMyChartUrlListener {
    void onUrlCreated(IWPMyChartUrlResponse response);

    void onUrlCreationFailed(WPAPIError error);
}
