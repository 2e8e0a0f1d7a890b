/*
 * View binding whose getRoot returns the MyChartCardView stored in the private root field.
 */
package com.brivitra.patientengagement.core.databinding;

import androidx.viewbinding.ViewBinding;

import com.brivitra.patientengagement.core.ui.MyChartCardView;

public final class WpVideoCardViewBinding implements ViewBinding {
    private MyChartCardView root;

    @Override
    public MyChartCardView getRoot() {
        return this.root;
    }
}
