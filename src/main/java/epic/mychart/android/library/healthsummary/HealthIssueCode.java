/*
 * Holds one code attached to a health issue: an id, a numeric code system and a primary flag, read
 * from XML by parseXml or from a parcel. isValid combines the three, and
 * HealthIssue.selectPrimaryCode uses it to choose the code behind inline education. Parcel reads
 * and writes follow the same order: id, code system, primary flag.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Model for Health Issue codes, used in determining the inline education of a HealthIssue.
 */
public class HealthIssueCode implements IParcelable {

    /**
     * Stays 0 if no code system tag is parsed; setCodeSystem stores -1 for text that is not an
     * integer, and isValid rejects only -1.
     */
    private int codeSystem;
    private boolean primary;
    private String id;

    public HealthIssueCode() {}

    /**
     * Performs deserialization for get from parcel
     *
     * @param in the parcel containing the information to deserialize
     */
    public HealthIssueCode(Parcel in) {
        id = in.readString();
        codeSystem = in.readInt();
        // readBooleanArray needs an array of the length that was written, here a single element,
        // matching writeToParcel.
        boolean[] primaryArray = new boolean[1];
        in.readBooleanArray(primaryArray);
        primary = primaryArray[0];
    }

    @Override
    public void parseXml(XmlPullParser xmlPullParser, String idString) throws IOException, XmlPullParserException {
        int event = xmlPullParser.next();
        while (XmlUtils.isWithinElement(xmlPullParser, event, idString)) {
            if (event != XmlPullParser.START_TAG) {
                event = xmlPullParser.next();
                continue;
            }

            switch (StringUtils.toLowerCaseOrEmpty(XmlUtils.getLocalName(xmlPullParser).toLowerCase(Locale.US))) {
                case "id":
                    setId(xmlPullParser.nextText());
                    break;
                case "codesystem":
                    setCodeSystem(xmlPullParser.nextText());
                    break;
                case "isprimary":
                    try {
                        // Boolean.valueOf gives true only for "true" in any letter case, and any
                        // other text gives false; the catch also sets false if reading the text
                        // itself fails.
                        setPrimary(Boolean.valueOf(xmlPullParser.nextText()));
                    }
                    catch (Exception ex) {
                        setPrimary(false);
                    }
                    break;
            }

            event = xmlPullParser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

/*
==============================================================================================================
 Getters & Setters
==============================================================================================================
*/
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public int getCodeSystem() {
        return codeSystem;
    }

    public void setCodeSystem(String codeSystem) {
        try {
            // Integer.valueOf throws NumberFormatException for null, empty or non-numeric text
            // such as "abc", and each of those maps to -1.
            this.codeSystem = Integer.valueOf(codeSystem);
        }
        catch (NumberFormatException ex) {
            this.codeSystem = -1;
        }
    }

    public boolean isValid() {
        // All three conditions must hold: primary true, id "123" and system 4 is valid, while the
        // same code with system -1 or a blank id is not.
        return primary && !StringUtils.isBlank(id) && codeSystem != -1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(codeSystem);
        dest.writeBooleanArray(new boolean[]{primary});
    }

    // Generate parcelable for this class
    public static final Parcelable.Creator<HealthIssueCode> CREATOR =
            new Parcelable.Creator<HealthIssueCode>() {
                @Override
                public HealthIssueCode createFromParcel(Parcel source) {
                    return new HealthIssueCode(source);
                }

                @Override
                public HealthIssueCode[] newArray(int size) {
                    return new HealthIssueCode[size];
                }
            };
}
