// The section of the appointment list that shows the appointment requests the patient has sent.
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.AppointmentRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * updateRequests fills the list and the count, onSelectionChanged sets who hears taps, and
 * selectRequest passes a tapped request to that listener.
 */
public class AppointmentRequestsListViewModel extends BaseListViewModel {

    public interface RequestsListener {
        void onAppointmentRequestSelected(AppointmentRequest request);
    }

    private RequestsListener listener;
    private int requestCount;

    public AppointmentRequestsListViewModel() {
    }

    @Override
    public void onSelectionChanged(Object selectionListener) {
        // A listener that does not implement RequestsListener clears the current one, so taps then
        // do nothing.
        listener = selectionListener instanceof RequestsListener ? (RequestsListener) selectionListener : null;
    }

    /** The title counts the requests, which may be more than the list holds. */
    @Override
    public String getTitle(Context context) {
        // requestCount picks the plural form and fills the number in the title.
        return context.getResources().getQuantityString(R.plurals.wp_appointment_list_section_requests, requestCount, requestCount);
    }

    public void updateRequests(List requests, int count) {
        // The count is never less than the list size. For example, count 3 with 5 requests gives
        // 5, count 10 with 5 requests gives 10, and a null list counts as 0.
        requestCount = Math.max(count, requests == null ? 0 : requests.size());
        // The list is copied, so later changes to the caller's list do not reach the items
        // observable. A null list shows as empty.
        itemsObservable.setItems(requests == null ? new ArrayList() : new ArrayList(requests));
    }

    public void selectRequest(AppointmentRequest request) {
        if (listener != null) {
            listener.onAppointmentRequestSelected(request);
        }
    }
}
