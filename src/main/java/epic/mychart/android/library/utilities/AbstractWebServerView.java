/*
 * Abstract ResponseCallback base that keeps a View and a WebServer for its subclasses.
 */
package epic.mychart.android.library.utilities;

import android.view.View;

import epic.mychart.android.library.prelogin.WebServer;

/***
 * AbstractWebServerView reduces code duplication for legacy WebServer views.
 */
public abstract class AbstractWebServerView implements ResponseCallback {
    //views
    protected View view;

    protected WebServer webServer;

    /**
     * Stores both references as given; neither argument is checked for null.
     */
    public AbstractWebServerView(View view, WebServer webServer) {
        this.view = view;
        this.webServer = webServer;
    }
}
