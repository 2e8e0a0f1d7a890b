/*
 * View binding whose getRoot returns the FrameLayout stored in the private root field.
 */
package com.brivitra.patientengagement.core.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class WpCoreEmbeddedInputButtonBinding implements ViewBinding {
    private FrameLayout root;

    @Override
    public FrameLayout getRoot() {
        return this.root;
    }
}
