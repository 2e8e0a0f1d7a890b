// Paging cursor of one organization's list of T, read from and written back to the server's XML: the next item (and secondary item) to ask for and whether each source is done.
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Locale;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

/**
 * The primary cursor starts not done while the secondary one starts done, so a tracker whose XML
 * names no secondary source finishes as soon as the primary does.
 */
public class IncrementalLoadingTracker<T> implements IParcelable {
    /**
     * Starts as an empty OrganizationInfo so getOrganization is non-null before any XML is parsed.
     */
    private OrganizationInfo organization = new OrganizationInfo();
    private String nextItemId = "";
    private boolean done;
    private String secondaryNextItemId = "";
    private boolean secondaryDone = true;

    public IncrementalLoadingTracker() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; the two flags are single bytes,
     * where any non-zero byte means true.
     */
    protected IncrementalLoadingTracker(Parcel in) {
        organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
        nextItemId = in.readString();
        done = in.readByte() != 0;
        secondaryNextItemId = in.readString();
        secondaryDone = in.readByte() != 0;
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        // Walks the events inside elementName; a child Organization or OrganizationInfo element is
        // handed to a fresh OrganizationInfo, which consumes it through its end tag.
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, elementName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlUtils.getLocalName(parser);
                switch (tag.toLowerCase(Locale.US)) {
                    case "organization":
                    case "organizationinfo":
                        // A new instance per element means a second organization element replaces
                        // the first rather than merging into it.
                        organization = new OrganizationInfo();
                        organization.parseXml(parser, tag);
                        break;
                    case "nextitemid":
                        nextItemId = parser.nextText();
                        break;
                    case "done":
                        // Only the text "true", in any case and after trimming, sets done;
                        // anything else, including an empty element, clears it.
                        done = Boolean.parseBoolean(parser.nextText().trim());
                        break;
                    case "secondarynextitemid":
                        secondaryNextItemId = parser.nextText();
                        break;
                    case "secondarydone":
                        // An explicit SecondaryDone of anything but "true" turns the secondary
                        // default of true into false, so the tracker then waits on the secondary
                        // cursor too.
                        secondaryDone = Boolean.parseBoolean(parser.nextText().trim());
                        break;
                    default:
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    public OrganizationInfo getOrganization() {
        return organization;
    }

    public OrganizationInfo getOrganizationInfo() {
        return organization;
    }

    public String getNextItemId() {
        return nextItemId;
    }

    public boolean isDone() {
        return done;
    }

    public String getSecondaryNextItemId() {
        return secondaryNextItemId;
    }

    public boolean isSecondaryDone() {
        return secondaryDone;
    }

    /** @return whether this organization has nothing more to load on either cursor */
    public boolean isFinished() {
        // Example: done true with secondaryDone left at its default true gives true; if the XML
        // sent SecondaryDone false, this stays false until a later reply sets it.
        return done && secondaryDone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(organization, flags);
        dest.writeString(nextItemId);
        dest.writeByte((byte) (done ? 1 : 0));
        dest.writeString(secondaryNextItemId);
        dest.writeByte((byte) (secondaryDone ? 1 : 0));
    }

    public static final Parcelable.Creator<IncrementalLoadingTracker> CREATOR = new Parcelable.Creator<IncrementalLoadingTracker>() {
        @Override
        public IncrementalLoadingTracker createFromParcel(Parcel in) {
            return new IncrementalLoadingTracker(in);
        }

        @Override
        public IncrementalLoadingTracker[] newArray(int size) {
            return new IncrementalLoadingTracker[size];
        }
    };
}
