/*
 * Describes a pharmacy that a prescription can be sent to, filled from XML and passed between
 * screens as a Parcelable. parse maps each child tag to a setter and substitutes a single Pickup
 * delivery method when the parsed list comes back null. The name-only constructor builds a
 * placeholder with an empty id and only Pickup. equals and hashCode rest on the id when one is
 * present and fall back to a case-insensitive name match when the id is empty.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.DeliveryMethodListImpl;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Pharmacy implements IParcelable {
    private String address;
    private String id;
    private String name;
    private String phone;
    private String hours;
    private String departmentId;
    /**
     * A raw list of DeliveryMethod objects. It stays null for a pharmacy from the no-argument
     * constructor, or one parsed without a deliverymethods tag.
     */
    private ArrayList deliveryMethods;
    private boolean isIntegrated;

    public static final Parcelable.Creator<Pharmacy> CREATOR = new Parcelable.Creator<Pharmacy>() {
        @Override
        public Pharmacy createFromParcel(Parcel in) {
            return new Pharmacy(in);
        }

        @Override
        public Pharmacy[] newArray(int size) {
            return new Pharmacy[size];
        }
    };

    public Pharmacy() {
        super();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, phone first. The boolean pair
     * carries isIntegrated and whether deliveryMethods was null. The list is read only when it was
     * written, so a null list is still null after the round trip.
     */
    public Pharmacy(Parcel in) {
        phone = in.readString();
        address = in.readString();
        id = in.readString();
        name = in.readString();
        hours = in.readString();
        departmentId = in.readString();
        boolean[] writtenAndNull = new boolean[2];
        in.readBooleanArray(writtenAndNull);
        isIntegrated = writtenAndNull[0];
        if (!writtenAndNull[1]) {  //deliveryMethods was written out
            deliveryMethods = new ArrayList();
            in.readList(deliveryMethods, DeliveryMethod.class.getClassLoader());
        }
    }

    /**
     * A placeholder known only by name. The empty id makes isIdEmpty true, so equality with other
     * pharmacies falls back to the name.
     */
    public Pharmacy(String pharmacyName) {
        //Default pharmacy id
        id = "";
        name = pharmacyName;

        //Default delivery method
        deliveryMethods = new ArrayList(1);
        deliveryMethods.add(new DeliveryMethod(DeliveryMethod.DeliveryMethodType.Pickup));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phone);
        dest.writeString(this.address);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.hours);
        dest.writeString(this.departmentId);
        // The second flag tells the reader whether a list follows; without it, the reads after it
        // would fall out of position.
        dest.writeBooleanArray(new boolean[]{isIntegrated, this.deliveryMethods == null});
        if (deliveryMethods != null) {
            dest.writeList(this.deliveryMethods);
        }
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        int eventType = parser.next();

        while (XmlUtils.isWithinElement(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US keeps tag matching independent of the device locale.
                String tagName = XmlUtils.getLocalName(parser).toLowerCase(Locale.US);

                if (tagName.equals("address")) {
                    setAddress(parser.nextText());
                } else if (tagName.equals("id")) {
                    setId(parser.nextText());
                } else if (tagName.equals("name")) {
                    setName(parser.nextText());
                } else if (tagName.equals("phone")) {
                    setPhone(parser.nextText());
                } else if (tagName.equals("hours")) {
                    setHours(parser.nextText());
                } else if (tagName.equals("isintegrated")) {
                    // Boolean.valueOf is true only for the text "true", ignoring case; any other
                    // text, including an empty element, gives false.
                    setIntegrated(Boolean.valueOf(parser.nextText()));
                } else if (tagName.equals("deliverymethods")) {
                    // A later deliverymethods tag replaces the list set by an earlier one.
                    AlertCollection xmlDeliveryMethods = XmlUtils.parseList(parser, "DeliveryMethod", "DeliveryMethods", DeliveryMethod.class);
                    if (xmlDeliveryMethods == null) {
                        //Make sure all Pharmacies have "Pickup"
                        xmlDeliveryMethods = new DeliveryMethodListImpl();
                        xmlDeliveryMethods.getObjects().add(new DeliveryMethod(DeliveryMethod.DeliveryMethodType.Pickup));
                    }
                    setDeliveryMethods(xmlDeliveryMethods.getObjects());
                } else if (tagName.equals("departmentid")) {
                    setDepartmentId(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }

    public String getAddress() {
        return address;
    }

    private void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentId() {
        return this.departmentId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDeliveryMethods(ArrayList deliveryMethods) {
        this.deliveryMethods = deliveryMethods;
    }

    public ArrayList getDeliveryMethods() {
        return this.deliveryMethods;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getHours() {
        return hours;
    }

    public void setIntegrated(boolean isIntegrated) {
        this.isIntegrated = isIntegrated;
    }

    public boolean isIntegrated() {
        return isIntegrated;
    }

    /** Whether the user entered this pharmacy by name (the placeholder with the empty id). */
    public boolean isUserPharmacy() {
        return "".equals(id);
    }

    /**
     * Only an empty id counts as empty. A null id is not checked here, so hashCode and equals test
     * for null before calling this.
     */
    public boolean isIdEmpty() {
        return this.id.equalsIgnoreCase("");
    }

    /**
     * With a non-empty id, the hash depends on the id alone. With an empty id, the lowercased
     * name's hash is added, so "Main St" and "MAIN ST" hash alike, matching the case-insensitive
     * name test in equals. A null id contributes 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (id == null ? 0 : id.hashCode()); //Ids are unique, so if
        // there is one, then just use it.
        if (id != null && isIdEmpty()) {
            //If there is no unique id, then use the name
            String strVal = name.toLowerCase(Locale.US);
            result = result + strVal.hashCode();
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Pharmacy other = (Pharmacy) obj;
        // Both null ids are equal. When this id is empty, the other id must also be empty and the
        // names must match ignoring case. Otherwise the ids must match exactly, so a pharmacy with
        // a real id never equals a name-only placeholder.
        if (id == null) {
            if (other.getId() != null) {
                return false;
            }
        } else {
            if (isIdEmpty()) {
                if (other.getId() != null && other.isIdEmpty()) {
                    if (!name.equalsIgnoreCase(other.getName())) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (!id.equals(other.getId())) {
                    return false;
                }
            }
        }
        return true;
    }
}
