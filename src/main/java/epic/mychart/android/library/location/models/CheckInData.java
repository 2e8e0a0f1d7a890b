/*
 * Holds one appointment check-in: appointment ID, time, patient, arrival mechanism flags and the
 * monitored appointment. The class is Parcelable. writeToParcel writes only the patient's account
 * ID, and the parcel constructor finds the patient again through WPUser.findPersonById. Both must
 * read and write the same fields in the same order. The monitored appointment is sent as its
 * storage string, with an empty string standing for null.
 */
package epic.mychart.android.library.location.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.Date;

public class CheckInData implements Parcelable {
    private String appointmentId;
    private Date checkInTime;
    private WPPatient person;
    /**
     * In the parcel these flags and userConfirmed travel as one boolean array, in the order
     * bluetooth, geolocation, userInitiated, userConfirmed.
     */
    private boolean bluetoothBeaconsEnabled, geolocationEnabled, userInitiated;
    private MonitoredForArrivalAppointment monitoredAppointment;
    private boolean userConfirmed;

    public CheckInData() {

    }

    /**
     * The userOverride argument is stored as userConfirmed.
     */
    public CheckInData(String appointmentId, boolean userOverride, Date checkInTime, WPPatient person, boolean bluetoothEnabled, boolean userInitiated,
                       boolean geolocationEnabled, MonitoredForArrivalAppointment monitoredAppointment) {
        this.appointmentId = appointmentId;
        this.userConfirmed = userOverride;
        this.checkInTime = checkInTime;
        this.person = person;
        this.bluetoothBeaconsEnabled = bluetoothEnabled;
        this.userInitiated = userInitiated;
        this.geolocationEnabled = geolocationEnabled;
        this.monitoredAppointment = monitoredAppointment;
    }

    private CheckInData(Parcel parcel) {
        appointmentId = parcel.readString();
        checkInTime = (Date) parcel.readSerializable();
        IPEPerson patient = WPUser.findPersonById(parcel.readString());
        // If no patient matches the ID, the flags and appointment are read past but not kept, and
        // stay at their defaults of false and null.
        if (patient instanceof WPPatient) {
            person = (WPPatient) patient;
            // The length 4 must match the array written in writeToParcel, because
            // Parcel.readBooleanArray throws when the lengths differ.
            boolean[] booleans = new boolean[4];
            parcel.readBooleanArray(booleans);
            bluetoothBeaconsEnabled = booleans[0];
            geolocationEnabled = booleans[1];
            userInitiated = booleans[2];
            userConfirmed = booleans[3];
            String monitoredAppointmentJSON = parcel.readString();
            // An empty string marks a null monitored appointment, matching what writeToParcel
            // writes when there is none.
            if (StringUtils.isNullOrEmpty(monitoredAppointmentJSON)) {
                monitoredAppointment = null;
            } else {
                monitoredAppointment = new MonitoredForArrivalAppointment(monitoredAppointmentJSON);
            }
        } else {
            // The array and string are read and thrown away so the parcel position still matches
            // what was written.
            parcel.createBooleanArray();
            parcel.readString();
        }
    }

    public MonitoredForArrivalAppointment getMonitoredAppointment() {
        return monitoredAppointment;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Date getCheckInTime() {
        return checkInTime;
    }

    public WPPatient getPerson() {
        return person;
    }

    /**
     * Flags are checked in priority order. With bluetooth and userInitiated both true, the result
     * is BLUETOOTH_BEACONS. With both false, it is GEOLOCATION even when geolocationEnabled is
     * false.
     */
    public WPAPIAppointmentSelfArrivalMechanism getSelfArrivalMechanism() {
        if (isBluetoothBeaconsEnabled()) {
            return WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS;
        } else if (isUserInitiated()) {
            return WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED;
        } else {
            return WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION;
        }
    }

    public boolean isBluetoothBeaconsEnabled() {
        return bluetoothBeaconsEnabled;
    }

    public boolean isUserInitiated() {
        return userInitiated;
    }

    public boolean isGeolocationValid() {
        // Geolocation counts only when it is enabled and the monitored appointment has a location
        // coordinate.
        if (!geolocationEnabled || getMonitoredAppointment() == null || getMonitoredAppointment().getLocationCoordinate() == null) {
            return false;
        }
        // Here geolocationEnabled is already known to be true, so this returns true.
        return geolocationEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appointmentId);
        dest.writeSerializable(checkInTime);
        // person must be non-null here, and only its account ID is written, so the reader can
        // restore it only if that ID is still found.
        dest.writeString(person.accountId);
        dest.writeBooleanArray(new boolean[] {bluetoothBeaconsEnabled, geolocationEnabled, userInitiated, userConfirmed});
        if (monitoredAppointment != null) {
            dest.writeString(monitoredAppointment.toStorageString());
        } else {
            dest.writeString("");
        }
    }

    /**
     * Parcelable needs this CREATOR; createFromParcel hands the parcel to the private constructor.
     */
    public static final Creator<CheckInData> CREATOR = new Creator<CheckInData>() {
        @Override
        public CheckInData createFromParcel(Parcel parcel) {
            return new CheckInData(parcel);
        }

        @Override
        public CheckInData[] newArray(int i) {
            return new CheckInData[i];
        }
    };
}
