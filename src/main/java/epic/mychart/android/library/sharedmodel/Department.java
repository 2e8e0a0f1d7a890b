// A department (clinic) of a provider or appointment, read from the server's XML or JSON: its name, place, phone, time zone, specialty and arrival instructions.
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtils;

/**
 * Parsed department that can also be passed between screens as a Parcelable; the parcel
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
public class Department implements IParcelable {
    /**
     * Gson fills the annotated fields by these serialized names, while parseXml matches lowercase
     * tag names instead, so both server formats land in the same fields.
     */
    @SerializedName("ID")
    private String id = "";
    @SerializedName("Name")
    private String name = "";
    @SerializedName("LocationName")
    private String locationName = "";
    @SerializedName("Address")
    private String address = "";
    @SerializedName("Phone")
    private String phone = "";
    @SerializedName("TimeZoneID")
    private String timeZoneId = "";
    /**
     * Latitude and longitude default to 0 and stay 0 when the XML value is missing or not a
     * number, which getLatLng then reports as the point 0,0.
     */
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Longitude")
    private double longitude;
    @SerializedName("ArrivalInstructions")
    private String arrivalInstructions = "";
    @SerializedName("DisplayLocation")
    private String displayLocation = "";
    @SerializedName("Specialty")
    private Category specialty;
    // Visit flags the server may send for the department; a department that sends none allows,
    // joins and offers its visits, and its visit counts as complete.
    private boolean allowed = true;
    private boolean joinable = true;
    private boolean available = true;
    private int progressPercent = 100;

    public Department() {
    }

    /**
     * Must read fields in the same order and with the same types as writeToParcel; adding a field
     * means changing both, or every later field is read shifted.
     */
    protected Department(Parcel in) {
        id = in.readString();
        name = in.readString();
        locationName = in.readString();
        address = in.readString();
        phone = in.readString();
        timeZoneId = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        arrivalInstructions = in.readString();
        displayLocation = in.readString();
        specialty = in.readParcelable(Category.class.getClassLoader());
        // Booleans travel as ints, 1 for true; any other value reads back as false.
        allowed = in.readInt() == 1;
        joinable = in.readInt() == 1;
        available = in.readInt() == 1;
        progressPercent = in.readInt();
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        // Starts at the event after the opening tag and loops while XmlUtils.isWithinElement says
        // the elementName element is still open; nested elements are read by their own parsers.
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, elementName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlUtils.getLocalName(parser);
                // Tags are matched case-insensitively with a fixed US locale, so a device locale
                // such as Turkish cannot change how "ID" lowercases; unknown tags are skipped.
                switch (tag.toLowerCase(Locale.US)) {
                    case "id":
                        id = parser.nextText();
                        break;
                    case "name":
                        name = parser.nextText();
                        break;
                    case "locationname":
                        locationName = parser.nextText();
                        break;
                    case "address":
                        address = parser.nextText();
                        break;
                    case "phone":
                    // Both spellings of the phone and time zone tags feed one field; if both
                    // appear, the later one wins.
                    case "phonenumber":
                        phone = parser.nextText();
                        break;
                    case "timezoneid":
                    case "timezone":
                        timeZoneId = parser.nextText();
                        break;
                    case "latitude":
                        latitude = parseDouble(parser.nextText());
                        break;
                    case "longitude":
                        longitude = parseDouble(parser.nextText());
                        break;
                    case "arrivalinstructions":
                        arrivalInstructions = parser.nextText();
                        break;
                    case "displaylocation":
                        displayLocation = parser.nextText();
                        break;
                    case "isallowed":
                        // Boolean.parseBoolean accepts only "true" in any case; "1", "yes" or an
                        // empty value make the flag false, overriding its true default.
                        allowed = Boolean.parseBoolean(parser.nextText().trim());
                        break;
                    case "isjoinable":
                        joinable = Boolean.parseBoolean(parser.nextText().trim());
                        break;
                    case "isavailable":
                        available = Boolean.parseBoolean(parser.nextText().trim());
                        break;
                    case "progresspercent":
                        // The percent is read as a double and truncated toward zero, so "66.7"
                        // becomes 66 and an unparsable value becomes 0, not the default 100.
                        progressPercent = (int) parseDouble(parser.nextText());
                        break;
                    case "specialty":
                        // A fresh Category is made for each Specialty element and parses its own
                        // children up to the closing tag.
                        specialty = new Category();
                        specialty.parseXml(parser, tag);
                        break;
                    default:
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Trims before parsing; a null or non-numeric text returns 0 instead of throwing, so one bad
     * value does not abort the whole department.
     */
    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDepartmentName() {
        return name;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneNumber() {
        return phone;
    }

    /** @return the department's time zone, or the device's when the server named none */
    public TimeZone getTimeZone() {
        // An id that TimeZone does not recognize gives GMT rather than the device zone, since
        // TimeZone.getTimeZone falls back to GMT.
        return timeZoneId == null || timeZoneId.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId);
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public String getArrivalInstructions() {
        return arrivalInstructions;
    }

    public String getDisplayLocation() {
        return displayLocation;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean isJoinable() {
        return joinable;
    }

    public boolean isAvailable() {
        return available;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    public Category getSpecialty() {
        return specialty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(locationName);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(timeZoneId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(arrivalInstructions);
        dest.writeString(displayLocation);
        // The specialty is null when no Specialty element was parsed; writeParcelable then writes
        // a null marker that readParcelable turns back into null.
        dest.writeParcelable(specialty, flags);
        dest.writeInt(allowed ? 1 : 0);
        dest.writeInt(joinable ? 1 : 0);
        dest.writeInt(available ? 1 : 0);
        dest.writeInt(progressPercent);
    }

    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
