// An appointment of the automatic wait list: the entry's current or linked appointment, or the one an offer proposes.
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class AutoWaitListAppointment extends Appointment {

    public AutoWaitListAppointment() {
        super();
    }

    public AutoWaitListAppointment(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<AutoWaitListAppointment> CREATOR = new Parcelable.Creator<AutoWaitListAppointment>() {
        @Override
        public AutoWaitListAppointment createFromParcel(Parcel in) {
            return new AutoWaitListAppointment(in);
        }

        @Override
        public AutoWaitListAppointment[] newArray(int size) {
            return new AutoWaitListAppointment[size];
        }
    };
}
