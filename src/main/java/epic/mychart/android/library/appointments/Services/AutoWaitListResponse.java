/*
 * Carries the success flag of an auto-wait-list call, read from XML by parseXml or restored from a
 * Parcel. parseXml scans start tags until isWithinElement reports the end of endTag and takes the
 * text of any element named Success, in any letter case.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AutoWaitListResponse implements IParcelable {
    private boolean success;

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int event = xpp.next();
        while(XmlUtils.isWithinElement(xpp, event, endTag))
        {
            if(event == XmlPullParser.START_TAG)
            {
                if(XmlUtils.getLocalName(xpp).equalsIgnoreCase("Success"))
                {
                    // Boolean.valueOf yields true only for "true" ignoring case. If several
                    // Success elements occur, the last one wins; with none, the flag stays false.
                    setSuccess(Boolean.valueOf(xpp.nextText()));
                }
            }
            event = xpp.next();
        }
    }

    public void setSuccess(boolean success) {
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
        // Written as a one-element boolean array; the Parcel constructor reads it back into an
        // array of the same length.
        dest.writeBooleanArray(new boolean[]{success});
    }

    public AutoWaitListResponse() {

    }

    public AutoWaitListResponse(Parcel in) {
        boolean[] t = new boolean[1];
        in.readBooleanArray(t);
        success = t[0];
    }

    public static final Parcelable.Creator<AutoWaitListResponse> CREATOR = new Parcelable.Creator<AutoWaitListResponse>() {
        @Override
        public AutoWaitListResponse createFromParcel(Parcel in) {
            return new AutoWaitListResponse(in);
        }

        @Override
        public AutoWaitListResponse[] newArray(int size) {
            return new AutoWaitListResponse[size];
        }
    };
}
