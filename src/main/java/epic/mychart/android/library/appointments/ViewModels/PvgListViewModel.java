// The section of the appointment list that offers the patient's visit guide when an upcoming
// appointment has one.
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds at most one row, the visit guide text, and passes the tap on to a section listener.
 */
public class PvgListViewModel extends BaseListViewModel.MultiListViewModel {

    private final DisplayText visitGuideItem = new DisplayText.ResourceDisplayText(R.string.wp_appointment_list_visit_guide);
    /**
     * Untyped; openVisitGuide checks the type only at tap time, so any object, or null, is
     * accepted here.
     */
    private Object listener;

    public PvgListViewModel() {
    }

    @Override
    public void onSelectionChanged(Object selectionListener) {
        listener = selectionListener;
    }

    @Override
    public void updateGroups(List withinWindow, List afterWindow, List waitListEntries, List organizations, List inProgress) {
        List items = new ArrayList();
        if (hasVisitGuide(withinWindow) || hasVisitGuide(afterWindow) || hasVisitGuide(inProgress)) {
            items.add(visitGuideItem);
        }
        // Setting an empty list when no appointment has a guide removes the row.
        itemsObservable.setItems(items);
    }

    /**
     * A null list counts as no guide; each element is cast to Appointment, so any other element
     * type throws ClassCastException.
     */
    private static boolean hasVisitGuide(List appointments) {
        if (appointments != null) {
            for (Object appointment : appointments) {
                if (((Appointment) appointment).hasPvg()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The tap on the visit guide row loads and opens the guide. */
    public void openVisitGuide() {
        // A null listener, or one that is not a SectionListener, makes the tap do nothing.
        if (listener instanceof AppointmentSectionViewModel.SectionListener) {
            ((AppointmentSectionViewModel.SectionListener) listener).onVisitGuideRequested();
        }
    }
}
