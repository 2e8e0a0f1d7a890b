package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.menu.MenuAction;

/**
 * Receives a feature (menu action) chosen on the home page, with the person it was chosen for
 * (null for the currently selected person).
 */
public interface FeatureSelectionListener {
    void onMenuItemSelected(Context context, IPEPerson person, MenuAction action);
}
