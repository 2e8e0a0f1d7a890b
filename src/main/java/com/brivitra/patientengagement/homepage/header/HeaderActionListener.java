/*
 * Callback contract for header events: a header click, a chosen person, and a forward navigation
 * that carries context, person, person id and launch URL, plus the feature selection inherited
 * from FeatureSelectionListener.
 */
package com.brivitra.patientengagement.homepage.header;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;

public interface HeaderActionListener extends FeatureSelectionListener {
    void onHeaderClicked();
    void onPersonSelected(IPEPerson person);
    void forwardNavigation(Context context, IPEPerson person, String personId, String launchUrl);

}
