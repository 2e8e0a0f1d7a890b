// A custom feature (FDI link) offered with an appointment, e.g. an additional arrival action.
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
 * All three fields stay null until parseXml or the Parcel constructor runs. A feature without
 * imageurl returns null from getImageUrl.
 */
public class FeatureDetails implements IParcelable {

    private String fdiId;
    private String name;
    private String imageUrl;

    public FeatureDetails() {
    }

    /**
     * The order here is fdiId, name, then imageUrl, which must match writeToParcel. Swapping
     * either side would swap the strings between fields.
     */
    public FeatureDetails(Parcel in) {
        fdiId = in.readString();
        name = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        // This moves off the opening tag and loops until endTag closes. Tag names are compared
        // lowercased.
        int event = xpp.next();
        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                final String localName = XmlUtils.getLocalName(xpp);
                switch (localName.toLowerCase(Locale.US)) {
                    // Either "fdiid" or "id" sets fdiId. When both are present, the one parsed
                    // last wins. For example, an "id" tag after an "fdiid" tag replaces the
                    // earlier value.
                    case "fdiid":
                    case "id":
                        fdiId = xpp.nextText();
                        break;
                    case "name":
                        name = xpp.nextText();
                        break;
                    case "imageurl":
                        // nextText leaves the parser on the end tag, so the loop's next()
                        // continues with the following sibling.
                        imageUrl = xpp.nextText();
                        break;
                }
            }
            event = xpp.next();
        }
    }

    public String getFdiId() {
        return fdiId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor.
        dest.writeString(fdiId);
        dest.writeString(name);
        dest.writeString(imageUrl);
    }

    public static final Parcelable.Creator<FeatureDetails> CREATOR = new Parcelable.Creator<FeatureDetails>() {
        @Override
        public FeatureDetails createFromParcel(Parcel in) {
            return new FeatureDetails(in);
        }

        @Override
        public FeatureDetails[] newArray(int size) {
            return new FeatureDetails[size];
        }
    };
}
