package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Settings model for the paperless billing signup
 */

public class PaperlessBillingSignupSettings implements IParcelable {
  //
  // Member Variables
  //
  private PaperlessStatus status;
  private String patientEmail;
  private String patientPhone;
  private boolean ticklerSignupRequired;
  private boolean emailAllowed;
  private boolean phoneAllowed;

  //
  // Parcelable Creator
  //

  public static final Parcelable.Creator<PaperlessBillingSignupSettings> CREATOR = new Parcelable.Creator<PaperlessBillingSignupSettings>() {
    @Override
    public PaperlessBillingSignupSettings createFromParcel(Parcel source) {
      return new PaperlessBillingSignupSettings(source);
    }

    @Override
    public PaperlessBillingSignupSettings[] newArray(int size) {
      return new PaperlessBillingSignupSettings[size];
    }
  };

  //
  // Constructors
  //

  // Default constructor
  public PaperlessBillingSignupSettings() {
  }

  // Parcelable constructor
  public PaperlessBillingSignupSettings(Parcel source) {
    try {
       // An empty string written for a null status fails valueOf and is caught, restoring null; a
       // null string would throw NullPointerException instead, which is not caught.
       this.status = PaperlessStatus.valueOf(source.readString());
    }
    catch(IllegalArgumentException e) {
      this.status = null;
    }

    this.setPatientEmail(source.readString());
    this.setPatientPhone(source.readString());

    // Read the tickler signup, email, and phone allowed from the parcel
    boolean[] writeFlags = new boolean[3];
    source.readBooleanArray(writeFlags);

    this.setTicklerSignupRequired(writeFlags[0]);
    this.setEmailAllowed(writeFlags[1]);
    this.setPhoneAllowed(writeFlags[2]);

  }

  @Override
  public void parseFromXml(XmlPullParser xpp, String startingTag) throws IOException, XmlPullParserException {
    int event = xpp.next();

    // While the xml parser is within the context of the Paperless Setting  Details
    while(XmlUtils.isWithinElement(xpp, event, startingTag)) {
      // Calculate the local name of the tag name
      if(event == XmlPullParser.START_TAG) {
        // Lowercased with a fixed locale so tag matching ignores case the same way on every
        // device.
        String tagName = XmlUtils.getLocalName(xpp).toLowerCase(Locale.US);

        // Get the status
        if(tagName.equals("paperlessstatus")) {
          // Uses getEnum for server text, unlike the Parcel path, which uses name() and valueOf.
          setStatus(PaperlessStatus.getEnum(xpp.nextText()));
        }
        // Get the patient's email
        else if(tagName.equals("patientemail")) {
          setPatientEmail(xpp.nextText());
        }
        // Get the patient's phone
        else if(tagName.equals("patientphone")) {
          setPatientPhone(xpp.nextText());
        }
        // Is tickler signup required?
        else if(tagName.equals("ticklersignuprequired")) {
          // Boolean.valueOf is true only for "true" in any case; anything else, including empty
          // text, gives false.
          setTicklerSignupRequired(Boolean.valueOf(xpp.nextText()));
        }
        // Is email allowed?
        else if(tagName.equals("isemailallowed")) {
          setEmailAllowed(Boolean.valueOf(xpp.nextText()));
        }
        // Is phone allowed?
        else if(tagName.equals("isphoneallowed")) {
          setPhoneAllowed(Boolean.valueOf(xpp.nextText()));
        }
      }

      // Keep parsing
      event = xpp.next();
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write the status to the parcel
    dest.writeString(status == null ? "" : status.name());

    // Write the patient's email to the parcel
    dest.writeString(this.patientEmail);

    // Write the patient's phone to the parcel
    dest.writeString(this.patientPhone);

    // Write the tickler signup, email, and phone allowed to the parcel
    boolean[] writeFlags = new boolean[]{ this.ticklerSignupRequired, this.emailAllowed, this.phoneAllowed };
    // The array length must stay at three to match the reader, which allocates exactly three
    // slots.
    dest.writeBooleanArray(writeFlags);
  }

  @Override
  public int describeContents() {
    return 0;
  }


  //
  // Accessors and Mutators
  //

  public PaperlessStatus getStatus() {
    return status;
  }

  public String getEmail() {
    return patientEmail;
  }

  public String getPhoneNumber() {
    return patientPhone;
  }

  public boolean isEmailAllowed() {return emailAllowed; }

  public boolean isPhoneAllowed() {return phoneAllowed; }

  public boolean isTicklerEnabled() {
    return ticklerSignupRequired;
  }

  public void setStatus(PaperlessStatus status) {
    this.status = status;
  }

  public void setPatientEmail(String patientEmail) {
    this.patientEmail = patientEmail;
  }

  public void setPatientPhone(String patientPhone) {
    this.patientPhone = patientPhone;
  }

  public void setTicklerSignupRequired(boolean ticklerSignupRequired) {
    this.ticklerSignupRequired = ticklerSignupRequired;
  }

  public void setEmailAllowed(boolean emailAllowed) {
    this.emailAllowed = emailAllowed;
  }

  public void setPhoneAllowed(boolean phoneAllowed) {
    this.phoneAllowed = phoneAllowed;
  }
}
