package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// Model class for a credit card
public class CreditCard implements IParcelable
{
  //
  // Member Variables
  //

  private Category brand;
  /**
   * -1 marks a card with no server id; the default constructor sets it and a bad paymentcardid tag
   * leaves it.
   */
  private int paymentCardId;
  private String number;
  private String expirationMonth;
  private String expirationYear;
  private String cardHolderName;
  private String lastFourDigits;
  private boolean primary;
  private String cardType;
  //
  // Parcelable Creator
  //

  public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>()
  {
    /**
     * Read from the parcel and create an instance of the CreditCard
     * object
     *
     * @param source The parcel to inject from
     * @return An instance of the credit card object
     */
    public CreditCard createFromParcel( Parcel source )
    {
      return new CreditCard( source );
    }

    /**
     * Creates an array of a subclass of Parcelable initialized to
     * the given size.
     *
     * @param size The size of the array to instantiate
     * @return An instance of array of a subclass of Parcelable
     */
    public CreditCard[] newArray( int size )
    {
      // Return a new blank array from the size
      return new CreditCard[size];
    }
  };

  //
  // Constructors
  //

  // Default constructor
  public CreditCard()
  {
    // -1 means no server id yet; parseFromXml keeps it when the id text is not a number.
    paymentCardId = -1;
    primary = false;
  }

  // Parcelable constructor
  public CreditCard( Parcel source )
  {
    // Field order here must match writeToParcel exactly, or every later value is read into the
    // wrong field.
    paymentCardId = source.readInt();
    number = source.readString();
    cardHolderName = source.readString();
    lastFourDigits = source.readString();
    expirationMonth = source.readString();
    expirationYear = source.readString();
    brand = source.readParcelable( Category.class.getClassLoader() );
    // Primary travels as a one-element boolean array, matching writeToParcel.
    boolean[] arr = new boolean[1];
    source.readBooleanArray( arr );
    primary = arr[ 0 ];
    cardType = source.readString();
  }

  //
  // Accessors and Mutators
  //

  public void setPaymentCardId( int value )   { paymentCardId = value; }
  public void setLastFourDigits( String value )   { lastFourDigits = value; }
  public void setBrand( Category value )
  {
      brand = value;
  }
  public void setExpirationYear( String value )   { expirationYear = value; }
  public void setExpirationMonth( String value )   { expirationMonth = value; }
  public void setCardHolderName( String value )   { cardHolderName = value; }

  public int getPaymentCardId() { return paymentCardId; }
  public String getLastFourDigits() {
    // Fall back to the tail of the card number when no digits were given
    if (lastFourDigits == null && number != null && number.length() > 4) {
      // Fills and caches the digits from the full number; numbers of four or fewer characters are
      // left null.
      lastFourDigits = number.substring(number.length() - 4);
    }
    return lastFourDigits;
  }
  public Category getBrand() { return brand; }
  public String getCardHolderName() { return cardHolderName; }
  public String getExpirationYear() { return expirationYear; }
  public String getExpirationMonth() { return expirationMonth; }
  public String getNumber() { return number; }
  public boolean isPrimary() { return primary; }

  //
  // Interface Overrides
  //


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void parseFromXml(XmlPullParser xpp, String startingTag) throws IOException, XmlPullParserException
  {
    // Start at the top of the element parsing out the information
    int event = xpp.next();

    // While the xml parser is within the context of the starting tag
    while( XmlUtils.isWithinElement( xpp, event, startingTag ) )
    {
      // Calculate the local name of the tag name
      if( event == XmlPullParser.START_TAG )
      {
        // Lowercased with a fixed locale so matching is case-insensitive and does not shift under
        // locales such as Turkish.
        String tagName = XmlUtils.getLocalName( xpp ).toLowerCase( Locale.US );

        // Model card id
        if( tagName.equals( "paymentcardid" ) )
        {
          try  {
            // A non-numeric id is ignored and the earlier value, -1 by default, is kept.
            setPaymentCardId(Integer.parseInt(xpp.nextText()));
          } catch (NumberFormatException e) { }
        }

        // Model last four digits
        else if( tagName.equals( "lastfourdigits" ) )
        {
          setLastFourDigits( xpp.nextText() );
        }

        // Model brand
        else if( tagName.equals( "brand" ) )
        {
          Category category = new Category();
          // The nested Category consumes the whole Brand element, so the outer loop resumes after
          // its end tag.
          category.parseFromXml(xpp, "Brand");
          setBrand(category);
        }

        // Model expiration year
        else if( tagName.equals( "expirationyear" ) )
        {
          setExpirationYear(xpp.nextText());
        }

        // Model expiration month
        else if( tagName.equals( "expirationmonth" ) )
        {
          try  {
            // Pads to two digits, so "3" becomes "03"; non-numeric text leaves the month unset.
            setExpirationMonth( String.format(Locale.US, "%02d", Integer.parseInt( xpp.nextText() )) );
          } catch (NumberFormatException e) { }
        }

        // Model card holder name
        else if( tagName.equals( "cardholdername" ) )
        {
          setCardHolderName(xpp.nextText());
        }
      }

      // Keep parsing
      event = xpp.next();
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write member variables to the parcel
    dest.writeInt(paymentCardId);
    dest.writeString(number);
    dest.writeString(cardHolderName);
    dest.writeString(lastFourDigits);
    dest.writeString(expirationMonth);
    dest.writeString(expirationYear);
    // Order must match the Parcel constructor field for field.
    dest.writeParcelable(brand, flags);
    boolean[] arr = {primary};
    dest.writeBooleanArray(arr);
    dest.writeString(cardType);
  }

  /**
   * Write the credit card XML.
   *
   * @param writer Xml writer to write xml to
   */
  public void writeXml( XmlWriter writer ) throws IOException {
    // Begin credit card details
    writer.startTag( "CardDetails" );

    // Write out all the details of the card
    writer.writeDefaultElementNonNil( "Number", getNumber() );
    // Throws NullPointerException when no brand has been set, so a brand is required before
    // writing.
    writer.writeDefaultElementNonNil( "Brand", getBrand().getKey() );
    writer.writeDefaultElementNonNil( "ExpirationMonth", getExpirationMonth() );
    writer.writeDefaultElementNonNil( "ExpirationYear", getExpirationYear() );
    writer.writeDefaultElementNonNil( "CardHolderName", getCardHolderName() );

    // End credit card details
    writer.endTag( "CardDetails" );
  }
}
