/*
 * Feature selection listener that is also told the quick links' bottom edge whenever it changes.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import com.brivitra.patientengagement.homepage.FeatureSelectionListener;

public interface QuickLinkListener extends FeatureSelectionListener {
    void onBottomHeightChanged(float bottomHeight);
}
