// A past visit with the details the past-visit screen shows, including its after-visit summary PDFs.
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Adds the after-visit summary PDFs to the Appointment fields. The base class drives XML parsing
 * and calls parseAvsPdfs, and both parcel methods extend the base class's data.
 */
public class PastAppointment extends Appointment {

    /**
     * The list is final and refilled in place, so getAvsPdfs returns the live list.
     */
    private final List<AvsPdf> avsPdfs = new ArrayList<>();

    public PastAppointment() {
        super();
    }

    public PastAppointment(Parcel in) {
        super(in);
        // Must come after super(in), because writeToParcel writes the list after the superclass's
        // fields.
        in.readTypedList(avsPdfs, AvsPdf.CREATOR);
    }

    @Override
    protected void parseAvsPdfs(XmlPullParser xpp) throws IOException, XmlPullParserException {
        // Clearing first makes a repeated parse replace the PDFs instead of appending to them.
        avsPdfs.clear();
        // Reads each AvsPdf element inside the AvsPdfs element as an AvsPdf object.
        avsPdfs.addAll(XmlUtils.parseFromParser(xpp, "AvsPdf", "AvsPdfs", AvsPdf.class).getObjects());
    }

    public List<AvsPdf> getAvsPdfs() {
        return avsPdfs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last to match the read order of the Parcel constructor.
        dest.writeTypedList(avsPdfs);
    }

    public static final Parcelable.Creator<PastAppointment> CREATOR = new Parcelable.Creator<PastAppointment>() {
        @Override
        public PastAppointment createFromParcel(Parcel in) {
            return new PastAppointment(in);
        }

        @Override
        public PastAppointment[] newArray(int size) {
            return new PastAppointment[size];
        }
    };
}
