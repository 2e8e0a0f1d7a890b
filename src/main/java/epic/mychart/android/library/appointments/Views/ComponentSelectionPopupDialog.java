// A popup over a composite appointment that lists the visits an action applies to (the visit titles);
// a tap on one hands that visit to the subclass's action.
package epic.mychart.android.library.appointments.Views;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the title, which visits qualify and what a tap does; this class keeps the list
 * and the dialog rows in step.
 */
public abstract class ComponentSelectionPopupDialog extends AppointmentPopupDialog {
    /**
     * Bundle key under which the appointment is kept, so it survives the dialog being recreated.
     */
    private static final String APPOINTMENT_KEY = "appointment";

    /**
     * Parallel to the adapter rows: adapter position which is the same index here, and refresh
     * rebuilds both in the same order.
     */
    private final List<Appointment> components = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Stores the appointment both in the arguments, for recreation, and in the field, so it is
     * available before onCreate runs.
     */
    protected static <T extends ComponentSelectionPopupDialog> T withAppointment(T dialog, Appointment appointment) {
        Bundle args = new Bundle();
        args.putParcelable(APPOINTMENT_KEY, appointment);
        dialog.setArguments(args);
        dialog.appointment = appointment;
        return dialog;
    }

    @StringRes
    protected abstract int getTitle();

    protected abstract boolean appliesTo(Appointment component);

    protected abstract void onComponentSelected(Appointment component);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the field is null and is restored from the arguments; a field already
        // set by updateAppointment is not overwritten.
        if (appointment == null && getArguments() != null) {
            appointment = getArguments().getParcelable(APPOINTMENT_KEY);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The adapter is created before refresh so the first refresh fills it; refresh calls made
        // before this point fill only components.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        refresh();
        return new AlertDialog.Builder(requireContext())
                .setTitle(getTitle())
                .setAdapter(adapter, (dialog, which) -> onComponentSelected(components.get(which)))
                .create();
    }

    @Override
    public void refresh() {
        components.clear();
        // With no component appointments, or none that the subclass accepts, the list is empty and
        // so is the dialog.
        if (appointment != null && appointment.hasComponentAppointments()) {
            for (Appointment component : appointment.getComponentAppointments()) {
                if (appliesTo(component)) {
                    components.add(component);
                }
            }
        }
        // Before onCreateDialog there is no adapter, so only components is updated.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (Appointment component : components) {
            // A missing visit title becomes an empty row rather than being skipped, so row
            // positions stay aligned with components.
            adapter.add(component.getVisitTitle() == null ? "" : component.getVisitTitle().getString(requireContext()));
        }
        adapter.notifyDataSetChanged();
    }
}
