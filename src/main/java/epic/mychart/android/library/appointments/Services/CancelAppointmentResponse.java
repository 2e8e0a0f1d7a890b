/*
 * Holds the success flag of a cancel-appointment call. The flag is read from the single text event
 * after the current parser position, or restored from a Parcel as a one-element boolean array.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CancelAppointmentResponse implements IParcelable {

    private boolean success;

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int event;
        event = xpp.next();
        // Only the very next event is examined. If it is not TEXT, for example a child START_TAG,
        // success stays false and the parser is not advanced further.
        if (event == XmlPullParser.TEXT) {
            // Boolean.parseBoolean matches "true" exactly apart from case, so text with
            // surrounding whitespace such as " true" gives false.
            setSuccess(Boolean.parseBoolean(xpp.getText()));
        }
    }

    private void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{success});
    }

    public CancelAppointmentResponse() {

    }

    public CancelAppointmentResponse(Parcel in) {
        boolean[] t = new boolean[1];
        in.readBooleanArray(t);
        success = t[0];
    }

    public static final Parcelable.Creator<CancelAppointmentResponse> CREATOR = new Parcelable.Creator<CancelAppointmentResponse>() {
        @Override
        public CancelAppointmentResponse createFromParcel(Parcel in) {
            return new CancelAppointmentResponse(in);
        }

        @Override
        public CancelAppointmentResponse[] newArray(int size) {
            return new CancelAppointmentResponse[size];
        }
    };
}
