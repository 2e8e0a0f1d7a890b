/*
 * Callbacks a hosting screen offers its fragments: setting a title, showing a BaseFragment,
 * refreshing, handling a WebServiceResult, reporting events and navigating by deep link.
 */
package epic.mychart.android.library.custominterfaces;

import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.fragments.BaseFragment;

public interface ActivityCallbacks {
    void showTitle(String title);
    void showFragment(BaseFragment baseFragment);
    void refresh();
    void handleResponse(WebServiceResult webServiceResult, boolean forceReload);
    void notifyEvent(int eventCode, int resultCode, boolean isOngoing, Object... parameters);
    void navigateTo(String deepLink, String relation, boolean writesToBackstack);
}
