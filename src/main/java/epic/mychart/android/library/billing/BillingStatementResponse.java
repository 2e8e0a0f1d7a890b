package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.ActivityUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Model object used to hold the binary data of a billing statement
 */

public class BillingStatementResponse implements IParcelable
{

    //
    // Member Variables
    //

    private byte[] statementBlob;

    //
  // Parcelable Creator
  //

  public static final Parcelable.Creator<BillingStatementResponse> CREATOR = new Parcelable.Creator<BillingStatementResponse>() {
    /**
     * Read from the parcel and create an instance of the BillingStatementResponse
     * object
     *
     * @param source The parcel to inject from
     * @return An instance of the billing statement response object
     */
    public BillingStatementResponse createFromParcel(Parcel source) {
      return new BillingStatementResponse(source);
    }

    /**
     * Creates an array of a subclass of Parcelable initialized to
     * the given size.
     *
     * @param size The size of the array to instantiate
     * @return An instance of array of a subclass of Parcelable
     */
    public BillingStatementResponse[] newArray(int size) {
      // Return a new blank array from the size
      return new BillingStatementResponse[size];
    }
  };



    // Parcelable constructor
    public BillingStatementResponse( Parcel source )
    {
        // Reads the blob written by writeToParcel; a null array written there comes back as null
        // here, so callers must handle a missing statement.
        statementBlob = source.createByteArray();
    }

    /**
     * Used before parseFromXml; the blob stays null until a StatementBlob element is found.
     */
    public BillingStatementResponse() {}

    @Override
    public void parseFromXml( XmlPullParser xpp, String startingTag )
            throws IOException, XmlPullParserException
    {
        // Starts after the starting tag itself, so the loop only sees its children and stops at
        // its end tag.
        int event = xpp.next();

        // Walk the elements nested in the starting tag
        while( XmlUtils.isWithinElement( xpp, event, startingTag ) )
        {
            if ( event == XmlPullParser.START_TAG )
            {
                // Calculate the tag local name
                String localName = XmlUtils.getLocalName( xpp );

                // Store the statement data when its tag comes in
                if ( localName.equalsIgnoreCase( "StatementBlob" ) )
                {
                    // The element text is decoded into raw bytes here; if the tag appears more
                    // than once, the last one wins.
                    byte[] binaryData = ActivityUtils.decodeToBytes( xpp.nextText() );

                    this.setStatementBlob(binaryData);
                }
            }

            // Advance the event in the xml parser
            event = xpp.next();
        }
    }

    public void setStatementBlob(byte[] statementBlob) {
        this.statementBlob = statementBlob;
    }

    public byte[] getStatementBlob() {
        return statementBlob;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // Must stay in step with the Parcel constructor, which reads exactly this one byte array.
        dest.writeByteArray( statementBlob );
    }
}
