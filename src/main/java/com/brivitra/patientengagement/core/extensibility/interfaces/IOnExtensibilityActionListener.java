// Hears what an extensible (FDI) link launch does: its web service starting and finishing, a failed
// launch, and a link that must open inside the app.
package com.brivitra.patientengagement.core.extensibility.interfaces;

import java.util.ArrayList;

public interface IOnExtensibilityActionListener {
    void onWebServiceStarted();

    void onWebServiceFinished();

    void onLaunchFailure();

    void onInternalLink(String url, ArrayList<String> allowedHosts);
}
