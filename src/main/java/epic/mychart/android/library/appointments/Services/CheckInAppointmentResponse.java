/*
 * Holds the outcome of an appointment check-in: where the patient goes next, optional
 * instructions, and whether to prompt for ECheckIn. The no-argument constructor sets defaults,
 * which parseXml overwrites only for elements it finds. The Parcel constructor restores the same
 * three fields in the order writeToParcel wrote them. ArrivalStatus maps the integers found in the
 * XML and the parcel to enum constants.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckInAppointmentResponse implements IParcelable {

    private ArrivalStatus patientNextStep;
    private String patientNextStepInstructions;
    private boolean promptForECheckIn;

    /**
     * Defaults apply when the XML lacks the matching elements: next step FRONT_DESK, no prompt,
     * and null instructions.
     */
    public CheckInAppointmentResponse() {
        patientNextStep = ArrivalStatus.FRONT_DESK;
        promptForECheckIn = false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int event = xpp.next();

        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                // The case labels are all lowercase, so an element matches only when
                // TextHelper.normalizeString returns that exact form. Other names fall through
                // with no effect.
                String localName = TextHelper.normalizeString(XmlUtils.getLocalName(xpp));
                switch (localName) {

                    case "promptforecheckin":
                        promptForECheckIn = Boolean.parseBoolean(xpp.nextText());
                        break;

                    case "patientnextstep":
                        // Any failure, such as non-numeric text, falls back to FRONT_DESK. A
                        // number is mapped by getEnum, so "1" gives SIT_DOWN, "-1" gives ERROR and
                        // "7" gives FRONT_DESK.
                        try {
                            patientNextStep = ArrivalStatus.getEnum(Integer.parseInt(xpp.nextText()));
                        } catch (Exception e) {
                            patientNextStep = ArrivalStatus.FRONT_DESK;
                        }
                        break;

                    case "patientnextstepinstructions":
                        patientNextStepInstructions = xpp.nextText();
                        break;
                }
            }
            event = xpp.next();
        }
    }

    public String getPatientNextStepInstructions() {
        return patientNextStepInstructions;
    }

    public ArrivalStatus getPatientNextStep() {
        return patientNextStep;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isPromptForECheckIn() {
        return promptForECheckIn;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The enum is written as its int value and turned back by getEnum. The order must match
        // the Parcel constructor: status, instructions, then the prompt flag as a one-element
        // boolean array.
        out.writeInt(patientNextStep.getValue());
        out.writeString(patientNextStepInstructions);
        out.writeBooleanArray(new boolean[]{promptForECheckIn});
    }

    public CheckInAppointmentResponse(Parcel in) {
        this.patientNextStep = ArrivalStatus.getEnum(in.readInt());
        this.patientNextStepInstructions = in.readString();
        boolean[] t = new boolean[1];
        in.readBooleanArray(t);
        this.promptForECheckIn = t[0];
    }

    public static final Parcelable.Creator<CheckInAppointmentResponse> CREATOR = new Parcelable.Creator<CheckInAppointmentResponse>() {
        @Override
        public CheckInAppointmentResponse createFromParcel(Parcel in) {
            return new CheckInAppointmentResponse(in);
        }

        @Override
        public CheckInAppointmentResponse[] newArray(int size) {
            return new CheckInAppointmentResponse[size];
        }
    };

    public enum ArrivalStatus {
        ERROR(-1),
        FRONT_DESK(0),
        SIT_DOWN(1),
        OTHER(2);

        private final int _value;

        ArrivalStatus(int value) {
            this._value = value;
        }

        /**
         * Linear search over all constants by their int value. A value with no constant falls back
         * to FRONT_DESK, so callers get a constant rather than null.
         */
        public static ArrivalStatus getEnum(int value) {
            for (ArrivalStatus status : ArrivalStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }

            // Unknown value received, fall back to the front desk
            return FRONT_DESK;
        }

        public int getValue() {
            return _value;
        }
    }
}
