/*
 * Contract for driving an embedded web view: refresh it, load a URL or run a named action with a
 * completion listener, report whether it is loaded, and enable or disable it.
 */
package com.brivitra.patientengagement.homepage.header;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

public interface MyChartWebActions {

    void refreshWebView();

    void loadWebPage(String url, MyChartWebViewFragment.OnAsyncActionCompleteListener listener);

    boolean  isWebLoaded();

    void runWebAction(String action, MyChartWebViewFragment.OnAsyncActionCompleteListener listener);

    void setWebEnabled(boolean joiningWebEnabled);
}
