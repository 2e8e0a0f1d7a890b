/*
 * Holds the server's answer to a mark-complete request: a success flag and a list of error code
 * strings. parseXml fills it from one XML element. It travels by Parcel as a one-element boolean
 * array followed by the string list. HealthAdvisoryMarkCompleteActivity reads success first and
 * checks the codes only on failure.
 */
package epic.mychart.android.library.healthadvisories;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MarkCompleteResponse implements IParcelable
{
    private boolean success;

    /**
     * Raw list of strings; it stays null after parsing if no ErrorCodes element appeared, which is
     * why the activity null-checks it.
     */
    private List errorCodes;

    MarkCompleteResponse() {
    }

    MarkCompleteResponse(Parcel in){
        boolean[] array = new boolean[1];
        in.readBooleanArray(array);
        success = array[0];
        // Reads into a new list, so an unparcelled response holds a list object rather than null.
        errorCodes = new ArrayList();
        in.readStringList(errorCodes);
    }


    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{success});
        dest.writeStringList(errorCodes);

    }


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public MarkCompleteResponse createFromParcel(Parcel in) {
            return new MarkCompleteResponse(in);
        }

        public MarkCompleteResponse[] newArray(int size) {
            return new MarkCompleteResponse[size];
        }
    };

    public Parcelable.Creator creator = CREATOR;

    public void parseXml(org.xmlpull.v1.XmlPullParser xmlParser, String elName) throws IOException, XmlPullParserException
    {

        int eventType = xmlParser.next();
        String name;

        while (XmlUtils.isWithinElement(xmlParser, eventType, elName)) {
            // Do work only if current type is start tag.
            if (eventType == XmlPullParser.START_TAG) {
                name = XmlUtils.getLocalName(xmlParser);
                // Tag names match ignoring case; other tags are skipped.
                if(name.equalsIgnoreCase("Success"))
                {
                    setSuccess(Boolean.valueOf(xmlParser.nextText()));
                }
                else if(name.equalsIgnoreCase("ErrorCodes"))
                {
                    List tempErrorCodes = new ArrayList();
                    // Reads the string children until the ErrorCodes element ends, into a fresh
                    // list that replaces any earlier one.
                    XmlUtils.readStringElements(xmlParser, eventType, tempErrorCodes, "ErrorCodes");
                    setErrorCodes(tempErrorCodes);
                }
            }
            eventType = xmlParser.next();
        }
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    boolean isSuccess()
    {
        return success;
    }

    List getErrorCodes() { return errorCodes; }

    public void setErrorCodes(List errorCodes)
    {
        this.errorCodes = errorCodes;
    }

}
