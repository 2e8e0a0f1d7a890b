/*
 * Holds a patient's name, phone, email and address lines and carries them through a Parcel. The
 * constructor reads name, phone, email and then the address list, the order writeToParcel writes
 * them. parse reads nothing from the parser, so only the setters and the Parcel fill the fields.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Represents patient Account Demographics
 */
public class AccountDemographics implements IParcelable {
    private String patientName;
    private String phone;
    private List addressLines;
    private String email;

    /**
     * Parcelable creator for AccountDemographics object
     */
    public static final Parcelable.Creator<AccountDemographics> CREATOR = new Creator<AccountDemographics>() {
        @Override
        public AccountDemographics createFromParcel(Parcel source) {
            return new AccountDemographics(source);
        }

        @Override
        public AccountDemographics[] newArray(int size) {
            return new AccountDemographics[size];
        }
    };

    /**
     * No-arg constructor for AccountDemographics
     */
    public AccountDemographics() {}

    /**
     * Full constructor for AccountDemographics
     * @param source the Parcelable from which to copy the AccountDemographics
     */
    public AccountDemographics(Parcel source) {
        setPatientName(source.readString());
        setPhone(source.readString());
        setEmail(source.readString());
        // A fresh list is needed because readStringList fills an existing list rather than
        // creating one.
        addressLines = new ArrayList();
        source.readStringList(addressLines);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void parse(XmlPullParser parser, String parentElementName) {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The address list goes last, after the three strings, matching the read order in the
        // Parcel constructor.
        dest.writeString(patientName);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeStringList(addressLines);
    }
}
