/*
 * Holds a category's key and display name, filled either from an XML element or from a Parcel, and
 * keeps a numeric form of the key when the key parses as a long. parseXml walks the child tags and
 * passes their text to setKey and setName, and setKey derives the numeric id. Equality and hashing
 * use the key alone, and toString yields the name.
 */
package epic.mychart.android.library.customobjects;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.custominterfaces.Named;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A category class to represent a category parsed from XML
 */
public class Category implements IParcelable, Named {

    //region Attributes
    private long numericId = -1;
    /**
     * Stays false, with numericId at -1, until some setKey call parses its key as a long.
     */
    private boolean hasNumericId;
    private String key = "";
    private String name = "";
    //endregion

    //region Constructors
    public Category() {
    }
    //endregion

    //region XmlParseable and IParcelable Methods

    public Category(Parcel parcel) {
        // Reads in exactly the order writeToParcel writes: numericId, key, name, then the
        // one-element boolean array.
        numericId = parcel.readLong();
        key = parcel.readString();
        name = parcel.readString();

        // The flag travels as a one-element boolean array, so a one-slot array is needed to
        // receive it.
        boolean[] boolArray = new boolean[1];
        parcel.readBooleanArray(boolArray);
        hasNumericId = boolArray[0];
    }

    public void parseXml(XmlPullParser parser, String localName) throws IOException, XmlPullParserException {
        // Loop until we get back to the outer layer parser
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, localName)) {

            // Parse the outer object
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtils.getLocalName(parser);
                // Index, Value, ID and ObjectID all feed the key, so if several appear the last
                // one read wins; nextText leaves the parser on that child's end tag.
                if (tagName.equals("Index") || tagName.equals("Value") || tagName.equals("ID") || tagName.equals("ObjectID")) {
                    setKey(parser.nextText());
                }
                else if (tagName.equals("Name")) {
                    setName(parser.nextText());
                }
            }

            eventType = parser.next();
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(numericId);
        parcel.writeString(key);
        parcel.writeString(name);

        boolean[] boolArray = new boolean[]{hasNumericId};
        parcel.writeBooleanArray(boolArray);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel parcel) {
            return new Category(parcel);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
    //endregion

    //region Accessors
    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;

        try
        {
            // For key "42", numericId becomes 42 and hasNumericId true; for "A7" parseLong throws,
            // the exception is swallowed, and both fields keep whatever they held before.
            this.numericId = Long.parseLong(key);
            this.hasNumericId = true;
        }
        catch (Exception ignored) {
        }
    }

    public void setName(String name) {
        this.name = name;
    }
    //endregion

    //region Self Methods
    @Override
    public boolean equals(Object o)
    {
        if(o == null)
        {
            return false;
        }
        if (o == this)
        {
            return true;
        }
        if (o instanceof Category) {
            // Only keys are compared, matching hashCode, so two categories with the same key and
            // different names are equal.
            return (((Category)o).getKey().equals(key));
        }
        else {
            return false;
        }
    }

    @SuppressWarnings("unused")
    @Override
    public int hashCode()
    {
        int hash = 5;
        hash = hash * 31 + key.hashCode();
        return hash;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public String getName() {
        return this.name;
    }
    //endregion

}
