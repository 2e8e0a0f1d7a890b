// Shows an event's preparation instructions that the server sends as HTML.
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.content.Context;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.session.EncounterContext;

class HtmlInstructionsView extends WebView {

    HtmlInstructionsView(Context context) {
        super(context);
    }

    /** The instructions are shown as sent; the encounter they belong to is not needed for that. */
    void loadHtml(String html, EncounterContext encounterContext) {
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
