/*
 * Lets the user choose how often a patient-created task repeats: once, every 1 to 30 days, or
 * every 1 to 4 weeks. It uses two NumberPickers, one for the count and one for the unit. onCreate
 * reads the starting quantity and once flag from saved state or from the arguments built by
 * newInstance. onCreateDialog then builds the pickers and turns those values into picker
 * positions. Each picker change writes the choice back into quantity, a day count, and once.
 * Results go to the target fragment when it implements RepetitionDialogListener.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.todo.R;

import java.text.NumberFormat;

/**
 * A Dialog class to contain controls for letting user set up recurring tasks
 */
public class RepetitionDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Callbacks to the target fragment. quantity is a number of days (a week count times 7) and is
     * 1 when once is true.
     */
    public interface RepetitionDialogListener {
        /**
         * Called after the positive button, with the values read from the pickers just before the
         * call.
         */
        void onRepetitionConfirmed(int quantity, boolean once);
        /**
         * Called after the negative button and again from onDismiss, also with the current picker
         * values, so a cancel still reports what was selected.
         */
        void onRepetitionCancelled(int quantity, boolean once);
    }

    // this is the maximum quantity number that can be represent-ed in NumberPicker
    private static final String[] quantityLabels = new String[30];

    // Default unit labels; replaced with localized values in onCreate.
    private static final String[] singularUnitLabels = new String[]{"Once","Day","Week"};
    /**
     * Same order as RepetitionUnit values: the unit picker's position indexes these arrays
     * directly. Because the arrays are static, the localization in onCreate writes into one copy
     * shared by every dialog instance.
     */
    private static final String[] pluralUnitLabels = new String[]{"Once","Days","Weeks"};
    /**
     * The single entry shown while ONCE is selected, so the disabled quantity picker shows
     * nothing.
     */
    private static final String[] blankLabels = {" "};

    /**
     * Gives the count labels in the device locale's digits.
     */
    private final NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * Its value is a zero-based index: value v stands for v+1 days or weeks, because
     * quantityLabels[0] is "1".
     */
    private NumberPicker quantityPicker;
    /**
     * Its value is a RepetitionUnit value: 0 once, 1 day, 2 week.
     */
    private NumberPicker unitPicker;
    /**
     * Length of the interval in days, derived by applyMode. It is 1 for a one-off task.
     */
    private int quantity;
    private boolean once;

    /**
     * Stores the starting values under the same keys that onSaveInstanceState uses, so
     * restoreFromBundle can read either bundle.
     */
    public static RepetitionDialog newInstance(int quantity, boolean once)
    {
        RepetitionDialog fragment = new RepetitionDialog();
        Bundle args = new Bundle();
        args.putInt("RepetitionDialog.Quantity", quantity);
        args.putBoolean("RepetitionDialog.Once", once);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The root is null because the AlertDialog supplies the parent when the view is set on it.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.wp_pct_repetition, null);

        quantityPicker = dialogView.findViewById(R.id.pctDetailNumberSpinner);
        unitPicker = dialogView.findViewById(R.id.pctDetailUnitSpinner);
        // Ranges and labels must be in place before showInitialSelection sets positions inside
        // them.
        setUpPickers();
        showInitialSelection();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // This dialog listens to both buttons and to the dialog's dismissal.
        builder.setPositiveButton(R.string.wp_generic_ok, this);
        builder.setNegativeButton(R.string.wp_todo_personalize_timepicker_cancel, this);
        // The fragment is also the dismiss listener, so onDismiss below also reports a result.
        builder.setOnDismissListener(this);
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Both buttons read the pickers first, so each listener call receives the on-screen
        // selection rather than the starting values.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            applySelection();
            if (getTargetListener() != null) {
                getTargetListener().onRepetitionConfirmed(quantity, once);
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            applySelection();
            if (getTargetListener() != null) {
                getTargetListener().onRepetitionCancelled(quantity, once);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog, so showInitialSelection sees the restored quantity and once.
        restoreState(savedInstanceState);
        // Fills indexes 0..29 with the formatted numbers 1..30. This is rewritten on every
        // onCreate.
        for (int i = 1; i <= quantityLabels.length; i++) {
            quantityLabels[i-1] = numberFormat.format(i);
        }

        // Localize the labels with context
        Resources res = getContext().getResources();
        // Replaces the default English unit words with localized ones. The plural resources are
        // asked for a count of 1 for the singular form and 2 for the plural form.
        if (res != null) {
            singularUnitLabels[RepetitionUnit.ONCE.getValue()] = getContext().getResources().getString(R.string.wp_todo_patientcreatedtask_create_no_recurrence);
            pluralUnitLabels[RepetitionUnit.ONCE.getValue()] = getContext().getResources().getString(R.string.wp_todo_patientcreatedtask_create_no_recurrence);
            singularUnitLabels[RepetitionUnit.DAY.getValue()] = getContext().getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_days, 1);
            pluralUnitLabels[RepetitionUnit.DAY.getValue()] = getContext().getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_days, 2);
            singularUnitLabels[RepetitionUnit.WEEK.getValue()] = getContext().getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_weeks, 1);
            pluralUnitLabels[RepetitionUnit.WEEK.getValue()] = getContext().getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_weeks, 2);
        }
    }

    /**
     * Compute the quantity and once values from the picker positions
     * @param quantity the user's selected quantity
     * @param mode the user's selected unit
     */
    private void applyMode(int quantity, int mode) {
        // Example: quantity picker index 2 with WEEK gives (2+1)*7 = 21 days. Index 4 with DAY
        // gives 5 days. ONCE ignores the index and sets quantity to 1.
        switch (RepetitionUnit.getMode(mode)) {
            case ONCE:
                once = true;
                this.quantity = 1;
                break;
            case DAY:
                once = false;
                this.quantity = quantity + 1;
                break;
            case WEEK:
                once = false;
                this.quantity = (quantity + 1) * 7;
                break;
        }
    }

    /**
     * Set the list of available number values according to the current selected unit
     * @param mode the current selected unit
     */
    private void configureQuantityPicker(RepetitionUnit mode) {
        // DAY allows indexes 0..29 (1 to 30 days). WEEK allows 0..3 (1 to 4 weeks). Either way the
        // picker returns to its first entry.
        switch (mode) {
            case ONCE:
                // The maximum is lowered to 0 before the one-entry blank array is installed, so
                // the range never spans more entries than the labels provide.
                quantityPicker.setMaxValue(0);
                quantityPicker.setMinValue(0);
                quantityPicker.setDisplayedValues(blankLabels);
                quantityPicker.setValue(0);
                quantityPicker.setEnabled(false);
                break;
            case WEEK:
            case DAY:
                // The 30-entry label array goes in before the maximum is set, so the wider day
                // range always has labels.
                quantityPicker.setDisplayedValues(quantityLabels);
                quantityPicker.setMinValue(0);
                quantityPicker.setMaxValue(mode == RepetitionUnit.DAY ? 29 : 3);
                quantityPicker.setValue(0);
                quantityPicker.setEnabled(true);
                break;
        }
    }

    /**
     * Read the quantity and once values from a bundle.
     * @param savedState the bundle to read from, may be null
     * @return true if the state was recovered successfully, otherwise false.
     */
    private boolean restoreFromBundle(@Nullable Bundle savedState) {
        // Returns false for a null bundle or a bundle without a quantity. Then the caller falls
        // back to the arguments.
        if (savedState == null) {
            return false;
        } else {
            if (savedState.containsKey("RepetitionDialog.Quantity")) {
                quantity = savedState.getInt("RepetitionDialog.Quantity");
            } else {
                return false;
            }

            // A missing once key leaves the field unchanged (false on a new instance).
            if (savedState.containsKey("RepetitionDialog.Once")) {
                once = savedState.getBoolean("RepetitionDialog.Once");
            }

            return true;
        }
    }

    /**
     * Saved instance state takes priority. The creation arguments are used only when it holds no
     * quantity.
     */
    private void restoreState(@Nullable Bundle savedInstanceState) {
        boolean restoredState = restoreFromBundle(savedInstanceState);

        if (!restoredState) {
            restoreFromBundle(getArguments());
        }
    }

    /**
     * Resets the count to its first entry for the new unit, then refreshes the unit wording and
     * the stored selection.
     */
    private void onUnitChanged(RepetitionUnit mode) {
        configureQuantityPicker(mode);
        updateUnitLabels(quantityPicker.getValue());
    }

    private void applySelection() {
        applyMode(quantityPicker.getValue(), unitPicker.getValue());
    }

    private void setUpPickers() {
        quantityPicker.setMinValue(0);
        quantityPicker.setDisplayedValues(quantityLabels);
        quantityPicker.setMaxValue(29);
        quantityPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Maps the picker value straight to its label, so values must stay in 0..29.
                return quantityLabels[value];
            }
        });
        quantityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateUnitLabels(newVal);
            }
        });
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(2);
        unitPicker.setDisplayedValues(singularUnitLabels);
        unitPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Reads whichever unit array is currently installed, so the shown word follows the
                // singular/plural switch.
                return unitPicker.getDisplayedValues()[value];
            }
        });
        unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onUnitChanged(RepetitionUnit.getMode(newVal));
            }
        });
    }

    /**
     * Change the displaying text of UNIT option according to the selected quantity
     * Use plural display if selected quantity is more than 1
     * @param quantity the current selected quantity
     */
    private void updateUnitLabels(int quantity) {
        // Index 0 is the count 1, so any index above 0 means two or more and takes plural words.
        if (quantity > 0) {
            unitPicker.setDisplayedValues(pluralUnitLabels);
        } else {
            unitPicker.setDisplayedValues(singularUnitLabels);
        }
        // Keeps quantity and once in step with the pickers after every change, so
        // onSaveInstanceState stores the live choice.
        applySelection();
    }

    /**
     * Show the initial selection from the current quantity and once values
     */
    private void showInitialSelection() {
        RepetitionUnit mode;
        // Example: quantity 14 with once false gives 14 % 7 == 0, so the unit is WEEK and the
        // count index is 14/7-1 = 1, shown as "2". Quantity 10 is not a multiple of 7, so it
        // becomes DAY at index 9, shown as "10".
        if (once) {
            mode = RepetitionUnit.ONCE;
            unitPicker.setValue(mode.getValue());
            configureQuantityPicker(mode);
        } else if (quantity % 7 == 0) {
            mode = RepetitionUnit.WEEK;
            // The range is configured before setValue, because configureQuantityPicker resets the
            // value to 0.
            configureQuantityPicker(mode);
            quantityPicker.setValue((quantity / 7) - 1);
            unitPicker.setValue(mode.getValue());
        }
        else {
            mode = RepetitionUnit.DAY;
            configureQuantityPicker(mode);
            quantityPicker.setValue(quantity - 1);
            unitPicker.setValue(mode.getValue());
        }
        // Sets the singular or plural words for the chosen count and stores the selection.
        updateUnitLabels(quantityPicker.getValue());
    }

    private RepetitionDialogListener getTargetListener() {
        final Fragment fragment = getTargetFragment();
        // Returns null when there is no target fragment or when it does not implement the
        // listener. Callers then skip the callback.
        return fragment instanceof RepetitionDialogListener ? (RepetitionDialogListener) fragment : null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on any dismissal, including after a button press. It re-reads the pickers and
        // reports them through onRepetitionCancelled.
        if (getTargetListener() != null) {
            applySelection();
            getTargetListener().onRepetitionCancelled(quantity, once);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys as newInstance, so restoreFromBundle handles both bundles.
        outState.putInt("RepetitionDialog.Quantity", quantity);
        outState.putBoolean("RepetitionDialog.Once", once);
    }

    private enum RepetitionUnit {
        ONCE(0),
        DAY(1),
        WEEK(2);

        /**
         * Both the unit picker position and the index into the label arrays.
         */
        private int _value;

        RepetitionUnit(int i) {
            _value = i;
        }

        /**
         * Any value other than 0 or 1 maps to WEEK.
         */
        public static RepetitionUnit getMode(int i) {
            switch (i) {
                case 0:
                    return ONCE;
                case 1:
                    return DAY;
                case 2:
                default:
                    return WEEK;
            }
        }

        public int getValue() { return _value; }
    }
}
