// Receiver of the home page menu's actions: a chosen item, a deep link to open, and the request to close the menu.
package com.brivitra.patientengagement.homepage.menu;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;

public interface MenuListener extends FeatureSelectionListener {
    void openDeepLink(Context context, IPEPerson selectedPerson, String deeplinkPath, String organizationId);

    void dismissMenu();
}
