/*
 * Holds the success flag of a confirm-appointment call, read from XML by parseXml or restored from
 * a Parcel as a one-element boolean array.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfirmAppointmentResponse implements IParcelable {
    private boolean success;

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int event;
        // Starts from the current event via getEventType instead of advancing first. The event the
        // parser already sits on is therefore the first one checked by isWithinElement and the
        // START_TAG test.
        for (event = xpp.getEventType(); XmlUtils.isWithinElement(xpp, event, endTag); event = xpp.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = XmlUtils.getLocalName(xpp).toLowerCase(Locale.US);
                switch (name) {
                    case "success":
                        // Boolean.valueOf gives true only for "true" in any case. With no success
                        // element the flag keeps its default false, and a later success element
                        // overrides an earlier one.
                        success = Boolean.valueOf(xpp.nextText());
                        break;

                }
            }
        }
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

    public ConfirmAppointmentResponse() {

    }

    /**
     * Reads back the one-element array written by writeToParcel; the array length must match.
     */
    public ConfirmAppointmentResponse(Parcel in) {
        boolean[] tmp = new boolean[1];
        in.readBooleanArray(tmp);
        success = tmp[0];
    }

    public static final Parcelable.Creator<ConfirmAppointmentResponse> CREATOR = new Parcelable.Creator<ConfirmAppointmentResponse>() {
        @Override
        public ConfirmAppointmentResponse createFromParcel(Parcel in) {
            return new ConfirmAppointmentResponse(in);
        }

        @Override
        public ConfirmAppointmentResponse[] newArray(int size) {
            return new ConfirmAppointmentResponse[size];
        }
    };
}
