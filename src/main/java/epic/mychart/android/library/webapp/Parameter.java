/*
 * A name/value pair that can be read from XML, written to a parcel, and URL-encoded into query
 * strings. parse fills the pair from Name and Value child elements. toEncodedPair and
 * toQueryString build the encoded form used by GetLoginTokenResponse.getUriEncodedSsoPostData,
 * while toString keeps the raw text.
 */
package epic.mychart.android.library.webapp;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Parameter extends com.brivitra.patientengagement.core.mychartweb.Parameter implements IParcelable {

    public Parameter() {
        // Starts with empty name and value, so a Parameter parsed from XML with a missing Name or
        // Value keeps "" for it.
        super("", "");
    }

    public Parameter(String name, String value) {
        super(name, value);
    }

    public Parameter(Parcel in) {
        super(in);
    }

    private String getEncodedName() {
        return Uri.encode(getName());
    }

    /**
     * Returns "" for null or empty lists. Otherwise each pair is encoded and joined with "&", e.g.
     * ("a b", "x&y") and ("k", "v") give "a%20b=x%26y&k=v".
     */
    public static String toQueryString(List<Parameter> parameters) {
        if (parameters == null || parameters.size() <= 0) {
            return "";
        }
        List<String> pairs = new ArrayList<>(parameters.size());
        for (Parameter parameter : parameters) {
            pairs.add(parameter.toEncodedPair());
        }
        return TextUtils.join("&", pairs);
    }

    private void setName(String name) {
        this._name = name;
    }

    @Override
    public void parse(XmlPullParser parser, String containingElement) throws IOException, XmlPullParserException {
        int tag = parser.next();
        // Reads until the end of containingElement, matching tag names case-insensitively; any tag
        // other than name or value is ignored.
        while (XmlUtils.isWithinElement(parser, tag, containingElement)) {
            if (tag == XmlPullParser.START_TAG) {
                String localName = XmlUtils.getLocalName(parser).toLowerCase(Locale.US);
                switch (localName) {
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "value":
                        setValue(parser.nextText());
                        break;
                }
            }
            tag = parser.next();
        }
    }

    @Override
    public String getValue() {
        return _value;
    }

    @Override
    public String getName() {
        return _name;
    }

    public String getEncodedValue() {
        return Uri.encode(getValue());
    }

    public void setValue(String value) {
        this._value = value;
    }

    public String toEncodedPair() {
        return getEncodedName() + "=" + getEncodedValue();
    }

    @Override
    public String toString() {
        // Unencoded, unlike toEncodedPair, so it is not fit for use in a URL.
        return getName() + "=" + getValue();
    }

    public static final Parcelable.Creator<Parameter> CREATOR = new Parcelable.Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}
