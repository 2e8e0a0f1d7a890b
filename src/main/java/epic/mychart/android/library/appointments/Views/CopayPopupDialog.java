// The popup over a composite appointment that lists its visits with a copay; a tap pays that copay.
package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * A selection popup whose title, filter and tap action come from the three overrides below.
 */
public class CopayPopupDialog extends ComponentSelectionPopupDialog {

    public interface Listener {
        void payCopay(Appointment appointment);
    }

    private Listener popupListener;

    /**
     * Builds the dialog through withAppointment, then attaches the listener, so a dialog made here
     * has both before it is shown.
     */
    public static CopayPopupDialog newInstance(Appointment appointment, Listener listener) {
        CopayPopupDialog dialog = withAppointment(new CopayPopupDialog(), appointment);
        dialog.popupListener = listener;
        return dialog;
    }

    /**
     * Replaces the listener; with null, a tapped visit does nothing.
     */
    public void setListener(Listener listener) {
        popupListener = listener;
    }

    @Override
    protected int getTitle() {
        return R.string.wp_apt_detail_copay_title;
    }

    @Override
    protected boolean appliesTo(Appointment component) {
        // A visit whose copay is null is left out of the list.
        return component.getCopay() != null;
    }

    @Override
    protected void onComponentSelected(Appointment component) {
        if (popupListener != null) {
            popupListener.payCopay(component);
        }
    }
}
