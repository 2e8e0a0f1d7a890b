// The barcode of an appointment that the patient shows at arrival.
package epic.mychart.android.library.appointments.ViewModels;

import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * isVisible decides whether the section appears, and bindAppointment fills its header and barcode
 * image.
 */
public class BarcodeViewModel extends FutureDetailSectionViewModel {
    /**
     * Starts with null until bindAppointment sets the appointment's bitmap.
     */
    public final PEChangeObservable<Bitmap> barcodeObservable = new PEChangeObservable<>(null);

    public static boolean isVisible(AppointmentEntry entry) {
        // Needs both an appointment and a barcode key that is not blank.
        return entry.appointment != null && !StringUtils.isBlank(entry.appointment.getBarcodeKey());
    }

    @Override
    protected void bindAppointment(Appointment appointment) {
        // The header is always the barcode title resource.
        setHeader(new DisplayText.ResourceDisplayText(R.string.wp_apt_detail_barcode_title));
        barcodeObservable.setValue(appointment.getBarcodeBitmap());
    }
}
