/*
 * Hosts VaccineSyncLearnMoreFragment inside a Material bottom sheet that opens fully expanded.
 * onCreate copies the arguments from newInstance into fields, and onCreateView inflates the
 * container layout and hooks the dialog's show event. onViewCreated then either reuses a restored
 * content fragment or creates one from those fields and adds it to the container. A close listener
 * is passed on to the content fragment, or kept until that fragment exists.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.app.Dialog;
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

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class VaccineSyncLearnMoreSheet extends BottomSheetDialogFragment {
    private PatientContext patientContext;
    private CovidStatus covidStatus;
    private boolean isUpdateSuccessful;
    private boolean canEnterDetails;
    private View.OnClickListener closeListener;
    private VaccineSyncLearnMoreFragment contentFragment;

    /**
     * These keys belong to the sheet; the content fragment receives the same values under its own
     * keys through its newInstance.
     */
    public static VaccineSyncLearnMoreSheet newInstance(PatientContext patientContext, CovidStatus covidStatus, boolean isUpdateSuccessful, boolean canEnterDetails) {
        VaccineSyncLearnMoreSheet sheet = new VaccineSyncLearnMoreSheet();

        Bundle args = new Bundle();
        args.putParcelable("PATIENT_CONTEXT", patientContext);
        args.putSerializable("COVID_STATUS", covidStatus);
        args.putBoolean("UPDATE_SUCCESSFUL", isUpdateSuccessful);
        args.putBoolean("CAN_ENTER_DETAILS", canEnterDetails);
        sheet.setArguments(args);
        return sheet;
    }

    private void onDialogShow(DialogInterface dialogInterface) {
        BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
        expandBottomSheet(dialog);
    }

    /**
     * design_bottom_sheet is the container that Material's BottomSheetDialog puts content in.
     * Setting STATE_EXPANDED opens the sheet at full height instead of its collapsed peek height.
     */
    private void expandBottomSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet = (FrameLayout)dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Passed on at once when the content fragment exists; otherwise stored and handed over in
     * onViewCreated.
     */
    public void setCloseListener(View.OnClickListener listener) {
        if (contentFragment != null) {
            contentFragment.setCloseButtonListener(listener);
        } else {
            closeListener = listener;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            patientContext = args.getParcelable("PATIENT_CONTEXT");
            covidStatus = (CovidStatus) args.getSerializable("COVID_STATUS");
            isUpdateSuccessful = args.getBoolean("UPDATE_SUCCESSFUL");
            canEnterDetails = args.getBoolean("CAN_ENTER_DETAILS");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.vaccine_sync_learn_more_bottom_sheet_fragment, container, false);

        // getDialog returns null when the fragment isn't shown as a dialog, so the expansion is
        // hooked only when there is one.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnShowListener( dialogInterface -> onDialogShow( dialogInterface ) );
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        // A content fragment restored with the sheet is reused; otherwise a new one is created. Its
        // arguments come from the fields read in onCreate.
        if (fragmentManager.findFragmentById(R.id.covid_vaccine_sync_learn_more_content) instanceof VaccineSyncLearnMoreFragment) {
            contentFragment = (VaccineSyncLearnMoreFragment) fragmentManager.findFragmentById(R.id.covid_vaccine_sync_learn_more_content);
            if (closeListener != null) {
                contentFragment.setCloseButtonListener(closeListener);
            }
            // This early return keeps a second content fragment from being added on top of the
            // restored one.
            return;
        }
        contentFragment = VaccineSyncLearnMoreFragment.newInstance(patientContext, covidStatus, isUpdateSuccessful, canEnterDetails);
        if (closeListener != null) {
            contentFragment.setCloseButtonListener(closeListener);
        }

        // Added through the child fragment manager, so the content fragment's lifecycle follows
        // the sheet's.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.covid_vaccine_sync_learn_more_content, contentFragment);
        fragmentTransaction.commit();
    }
}
