// What the host of a MyChart web page asks of it: close, refresh, clear the web session.
package com.brivitra.patientengagement.core.mychartweb;

public interface WebActivityListener {

    void onHostClosing();

    void onRefreshRequested();

    void clearSession();
}
