// The section of the appointment list that shows past appointments as cells, a page at a time,
// with a row that loads the next page while more remain.
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.ArrayList;
import java.util.List;

/**
 * Each cell it builds gets this object as its action listener. Cell actions come back here and are
 * forwarded to the screen's listener when that listener implements CellListener.
 */
public class PastListViewModel extends BaseListViewModel.DualListViewModel implements AppointmentCellViewModel.AppointmentActionListener {

    /**
     * One shared instance marks the load-more row. updateSections and loadMore find it by
     * identity, so replacing it would leave stale rows and stop paging.
     */
    private final DisplayText loadMoreItem = new DisplayText.ResourceDisplayText(R.string.wp_appointment_list_load_more);
    private Object listener;

    public PastListViewModel() {
    }

    @Override
    public void onSelectionChanged(Object selectionListener) {
        // The same object can serve as SectionListener for paging and as CellListener for cell
        // actions; each use checks its own type.
        listener = selectionListener;
    }

    @Override
    public boolean isEnabled() {
        return AppointmentService.isPastAppointmentsAvailable();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_appointment_list_section_past);
    }

    @Override
    public void updateItems(List appointments, boolean allLoaded, List organizations) {
        // Starts from an empty list, so a first page replaces whatever was shown before.
        itemsObservable.setItems(toItems(new ArrayList(), appointments, allLoaded));
    }

    @Override
    public void updateSections(List appointments, boolean allLoaded, List organizations) {
        // The next page is appended to the current items. The old load-more row is removed first
        // and added back only if more remain, so it stays at the bottom. Example: cells A, B and
        // load-more plus page C, D with allLoaded false gives A, B, C, D, load-more.
        List items = new ArrayList(itemsObservable.getItems());
        items.remove(loadMoreItem);
        itemsObservable.setItems(toItems(items, appointments, allLoaded));
    }

    private List toItems(List items, List appointments, boolean allLoaded) {
        // A null page adds no cells, but the load-more row is still handled.
        if (appointments != null) {
            for (Object appointment : appointments) {
                items.add(new AppointmentCellViewModel((Appointment) appointment, this));
            }
        }
        if (!allLoaded) {
            items.add(loadMoreItem);
        }
        return items;
    }

    /** The tap on the load-more row: it asks for the next page. */
    public void loadMore(Object item) {
        // Only the shared load-more row, compared by reference, triggers paging. Tapping any other
        // item, or having no SectionListener, does nothing.
        if (item == loadMoreItem && listener instanceof AppointmentSectionViewModel.SectionListener) {
            ((AppointmentSectionViewModel.SectionListener) listener).onLoadMore();
        }
    }

    private AppointmentCellViewModel.CellListener cellListener() {
        // The stored listener is checked on each call, so a later onSelectionChanged takes effect
        // at once.
        return listener instanceof AppointmentCellViewModel.CellListener ? (AppointmentCellViewModel.CellListener) listener : null;
    }

    @Override
    public void onAppointmentOpened(Appointment appointment) {
        if (cellListener() != null) {
            cellListener().onAppointmentSelected(appointment);
        }
    }

    @Override
    public void clearPendingState() {
        // Clearing the pending state asks the listener to refresh the list.
        if (cellListener() != null) {
            cellListener().onListRefresh();
        }
    }

    /** Feedback is given from the visit's own page. */
    @Override
    public void onFeedbackRequested(Appointment appointment) {
        onAppointmentOpened(appointment);
    }

    @Override
    public void onNotesRequested(Appointment appointment) {
        // Notes open through the press callback, not the selection callback that opening a cell
        // uses.
        if (cellListener() != null) {
            cellListener().onAppointmentPressed(appointment);
        }
    }

    @Override
    public void onCheckInRequested(Appointment appointment) {
        if (cellListener() != null) {
            cellListener().onCheckInAppointment(appointment);
        }
    }
}
