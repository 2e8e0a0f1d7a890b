// One step of an appointment's eCheck-in, by its step id.
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The step is identified only by its id string, which stays null until parseXml or a Parcel
 * supplies it.
 */
public class ECheckInStep implements IParcelable {

    private String stepId;

    public ECheckInStep() {
    }

    /**
     * This reads the one string that writeToParcel writes.
     */
    public ECheckInStep(Parcel in) {
        stepId = in.readString();
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        // This steps past the opening tag and reads until endTag closes.
        int event = xpp.next();
        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                final String localName = XmlUtils.getLocalName(xpp);
                switch (localName.toLowerCase(Locale.US)) {
                    // Both "stepid" and "id" fill stepId, so either spelling from the server
                    // works. If both appear, the one later in the document overwrites the earlier.
                    case "stepid":
                    case "id":
                        stepId = xpp.nextText();
                        break;
                }
            }
            event = xpp.next();
        }
    }

    public String getStepId() {
        return stepId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only stepId is written, which keeps this in step with the Parcel constructor.
        dest.writeString(stepId);
    }

    public static final Parcelable.Creator<ECheckInStep> CREATOR = new Parcelable.Creator<ECheckInStep>() {
        @Override
        public ECheckInStep createFromParcel(Parcel in) {
            return new ECheckInStep(in);
        }

        @Override
        public ECheckInStep[] newArray(int size) {
            return new ECheckInStep[size];
        }
    };
}
