/*
 * Shows the COVID barcode in a bottom sheet dialog. newInstance stores the status and patient
 * context in the arguments, and onCreate reads them back. onCreateView inflates the sheet, themes
 * it from the organization, wires the hide button and registers a show listener that fully expands
 * the sheet. onViewCreated then embeds a CovidBarcodeDisplayFragment in the content container,
 * adding it at most once.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet that hosts the COVID barcode display
 */
public class CovidBarcodeBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Set only when the organization supplies a theme; otherwise it stays null and the layout's
     * default colours remain.
     */
    private IPETheme theme;
    private PatientContext patientContext;
    private CovidStatus covidStatus;

    /**
     * Creates a new instance of the fragment with the supplied arguments
     * @param covidStatus The original COVID Status that contains the COVID barcode
     * @param patientContext The patient context
     * @return A new instance of this fragment
     */
    public static CovidBarcodeBottomSheetFragment newInstance(CovidStatus covidStatus, PatientContext patientContext) {
        CovidBarcodeBottomSheetFragment fragment = new CovidBarcodeBottomSheetFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putSerializable("COVID_STATUS", covidStatus);
        args.putParcelable("PATIENT_CONTEXT", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    private void onDialogShow(DialogInterface dialogInterface) {
        expandBottomSheet((BottomSheetDialog) dialogInterface);
    }

    private void onHideClicked(View view) {
        dismiss();
    }

    private void expandBottomSheet(BottomSheetDialog dialog) {
        // The cast below assumes the Material dialog's design_bottom_sheet container is a
        // FrameLayout.
        View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) bottomSheet);
        // Opening in the expanded state skips the collapsed peek height, so the whole sheet shows
        // at once.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields are read only when PATIENT_CONTEXT is present; otherwise both stay null and
        // the display fragment receives nulls.
        if (getArguments() != null && getArguments().containsKey("PATIENT_CONTEXT")) {
            patientContext = getArguments().getParcelable("PATIENT_CONTEXT");
            covidStatus = (CovidStatus) getArguments().getSerializable("COVID_STATUS");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating without a parent means layout_ attributes on the layout's root are not
        // applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.covid_barcode_bottom_sheet_fragment, null);
        CoreButton hideButton = view.findViewById(R.id.wp_covid_barcode_bottom_sheet_hide_button);
        hideButton.setOnClickListener(this::onHideClicked);

        if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
            theme = patientContext.getOrganization().getTheme();
        }

        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            hideButton.setThemeOverride(theme);
        }

        // The listener is registered during view creation, before the dialog is shown, so the
        // sheet is expanded each time it appears.
        getDialog().setOnShowListener(this::onDialogShow);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fragmentManager = getChildFragmentManager();
        // On recreation the child manager restores the earlier display fragment, and returning
        // here avoids stacking a duplicate.
        if (fragmentManager.findFragmentById(R.id.wp_covid_barcode_bottom_sheet_content) != null) {
            return;
        }
        CovidBarcodeDisplayFragment fragment = CovidBarcodeDisplayFragment.newInstance(patientContext, covidStatus);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.wp_covid_barcode_bottom_sheet_content, fragment);
        transaction.commit();
    }
}
