package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the response object for the Get Flowsheet Info Web Service request.
 */
public class GetFlowsheetInfoResponse implements IParcelable {

    /**
     * Whether the getting of the flowsheet was successful.
     */
    private boolean success;

    /**
     * The {@link Flowsheet} created by this {@link GetFlowsheetInfoResponse}.
     */
    private Flowsheet flowsheet;

    public GetFlowsheetInfoResponse() {
        flowsheet = new Flowsheet();
    }

    /**
     * Constructor for parcel
     *
     * @param in The parcel
     */
    public GetFlowsheetInfoResponse(Parcel in) {

        // One-element array to match writeBooleanArray in writeToParcel; the sizes must agree or
        // reading fails.
        boolean[] values = new boolean[1];

        in.readBooleanArray(values);
        this.success = values[0];

        // Replaces the flowsheet created by the default constructor and may be null if a null was
        // written.
        flowsheet = in.readParcelable(Flowsheet.class.getClassLoader());
    }

    /**
     * Set the success flag.
     *
     * @param success The success flag.
     */
    private void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Parses an XML document at the current position for an tag named elementName, and loads the data for that element into the current object.
     *
     * @param parser An XmlPullParser that is pointing at an XML document.
     * @param elementName The name of the element to load.
     * @throws IOException Thrown if there was an issue reading the file.
     * @throws XmlPullParserException Thrown if there was an issue parsing the file.
     */
    @Override
    public void readFromXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {

        int depth;

        do {
            depth = parser.next();
            if(depth == XmlPullParser.START_TAG)
            {
                String localName = TextHelper.normalizeString(XmlUtils.getLocalName(parser));

                switch (localName)
                {
                    case "status": {
                        // Success only for a status text equal to SUCCESS ignoring case; any other
                        // text or a missing status leaves false.
                        setSuccess("SUCCESS".equalsIgnoreCase(parser.nextText()));
                        break;
                    }
                    case "flowsheet": {
                        // Parses into the existing flowsheet, so repeated flowsheet elements merge
                        // into one object.
                        flowsheet.readFromXml(parser, "Flowsheet");
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }

        } while (XmlUtils.isWithinElement(parser, depth, elementName));
    }

    /**
     * @return The {@link Flowsheet} instance held by this {@link GetFlowsheetInfoResponse}.
     */
    Flowsheet getFlowsheet()
    {
        return flowsheet;
    }

    @Override
    public int describeContents() {
        // Do nothing, not needed.
        return 0;
    }

    /**
     * @return The success flag.
     */
    boolean isSuccess()
    {
        return this.success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as an array to match readBooleanArray in the parcel constructor
        dest.writeBooleanArray(new boolean[]{success});
        dest.writeParcelable(flowsheet, flags);
    }

    public static final Parcelable.Creator<GetFlowsheetInfoResponse> CREATOR
            = new Parcelable.Creator<GetFlowsheetInfoResponse>() {
        @Override
        public GetFlowsheetInfoResponse createFromParcel(Parcel in) {
            return new GetFlowsheetInfoResponse(in);
        }

        @Override
        public GetFlowsheetInfoResponse[] newArray(int size) {
            return new GetFlowsheetInfoResponse[size];
        }
    };
}
