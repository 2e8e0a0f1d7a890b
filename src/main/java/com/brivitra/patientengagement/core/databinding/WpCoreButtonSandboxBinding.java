// View binding of the button sandbox layout (wp_core_button_sandbox), written in the form of generated bindings.
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

/**
 * View binding of wp_core_button_sandbox: the sandbox's buttons, toggles and scroll view.
 */
public final class WpCoreButtonSandboxBinding implements ViewBinding {
    /**
     * dbSv is this same ScrollView object, not a separate child view.
     */
    @NonNull
    private final ScrollView rootView;
    /**
     * The buttons and switches are found by id in the constructor; they are non-null only while
     * the layout keeps each of those ids, because findViewById returns null for an id it cannot
     * find.
     */
    @NonNull
    public final CoreButton dbBb;
    @NonNull
    public final CoreButton dbLg;
    @NonNull
    public final CoreButton dbMd;
    @NonNull
    public final CoreButton dbLb;
    @NonNull
    public final CoreButton dbLb3;
    @NonNull
    public final CoreButton dbHorizontal;
    @NonNull
    public final CoreButton dbHorizontal2;
    @NonNull
    public final CoreButton dbVertical;
    @NonNull
    public final CoreButton dbVertical2;
    /**
     * The views with these four ids must be SwitchCompat, or the assignment in the constructor
     * throws ClassCastException.
     */
    @NonNull
    public final SwitchCompat dbTgl;
    @NonNull
    public final SwitchCompat dbTglDisabled;
    @NonNull
    public final SwitchCompat dbTglLoading;
    @NonNull
    public final SwitchCompat dbTglVertical;
    @NonNull
    public final ScrollView dbSv;

    /**
     * Private, so a binding is made only through inflate, which hands over a root already cast to
     * ScrollView.
     */
    private WpCoreButtonSandboxBinding(@NonNull ScrollView rootView) {
        this.rootView = rootView;
        this.dbSv = rootView;
        this.dbBb = rootView.findViewById(R.id.db_bb);
        this.dbLg = rootView.findViewById(R.id.db_lg);
        this.dbMd = rootView.findViewById(R.id.db_md);
        this.dbLb = rootView.findViewById(R.id.db_lb);
        this.dbLb3 = rootView.findViewById(R.id.db_lb3);
        this.dbHorizontal = rootView.findViewById(R.id.db_horizontal);
        this.dbHorizontal2 = rootView.findViewById(R.id.db_horizontal2);
        this.dbVertical = rootView.findViewById(R.id.db_vertical);
        this.dbVertical2 = rootView.findViewById(R.id.db_vertical2);
        this.dbTgl = rootView.findViewById(R.id.db_tgl);
        this.dbTglDisabled = rootView.findViewById(R.id.db_tgl_disabled);
        this.dbTglLoading = rootView.findViewById(R.id.db_tgl_loading);
        this.dbTglVertical = rootView.findViewById(R.id.db_tgl_vertical);
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static WpCoreButtonSandboxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets its layout params size the root, while false leaves adding the view
        // to the explicit addView below, so it is added at most once.
        View root = inflater.inflate(R.layout.wp_core_button_sandbox, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout's root element must be a ScrollView, or this cast throws ClassCastException.
        return new WpCoreButtonSandboxBinding((ScrollView) root);
    }
}
