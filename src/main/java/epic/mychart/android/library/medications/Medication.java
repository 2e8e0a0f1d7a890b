/*
 * Holds one medication record and fills it in one of two ways: parse reads an XML element field by
 * field, and the Parcel constructor reads back what writeToParcel wrote. A parse target should
 * come from the no-argument constructor, which supplies the Pharmacy that the nested pharmacy
 * element is parsed into. The Parcel constructor and writeToParcel share a strict field order, so
 * any field added or moved must change both in the same position. Two nested enums turn server
 * codes into refill and reported-by states, and equals and hashCode compare only medicationId. The
 * object also serves as an image data source through the provider photo URL, provider id and blob
 * flag.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class storing detailed information about a medication.
 */
public class Medication implements IParcelable, IProviderImageDataSource {

    /**
     * Android uses this creator to rebuild a Medication from a Parcel through the Parcel
     * constructor, and to allocate typed arrays of the requested size.
     */
    public static final Parcelable.Creator<Medication> CREATOR = new Parcelable.Creator<Medication>() {
        @Override
        public Medication createFromParcel(Parcel in) {
            return new Medication(in);
        }

        @Override
        public Medication[] newArray(int size) {
            return new Medication[size];
        }
    };

    private String productName;
    private String commonBrandName; // a.k.a. brand name
    private String shortName;
    private String mdlName;
    private String dosageInfo;
    private String instructions;
    private String provider;
    private String providerId;
    private String providerPhotoUrl;
    /**
     * Refill counts are kept as the raw text from the XML or parcel and are never turned into
     * numbers here, so callers must handle null, empty or non-numeric values.
     */
    private String refillsTotal;
    private String refillsRemaining;
    private Date   expirationDate;
    private Date   startDate;
    /**
     * True when startDate is absent. The Parcel constructor sets it from the stored marker and
     * parse sets it after reading, so a missing date stays null instead of becoming a Date at time
     * zero.
     */
    private boolean startDateIsNull;
    private Date   endDate;
    private boolean endDateIsNull;
    private Date   orderingDate;
    private boolean orderingDateIsNull;
    private String ndcCode;
    private String genericProductIndicator;
    private Pharmacy    pharmacy;
    private String medicationId;
    private String name;
    /**
     * Starts as an empty list, so parse can clear and refill it and writeList never receives null.
     * The getter returns this same instance, so a caller that changes the returned list changes
     * this medication.
     */
    private ArrayList<PatientFriendlyName> patientFriendlyNames = new ArrayList<>();
    /**
     * Null until parse sees a refill status element or a parcel carries a non-empty status name.
     */
    private WPMedicationRefillStatus refillStatus;
    private String lastUpdateInstant;
    /**
     * Set to true by setExpirationDate when the expiration date is already past, or restored from
     * a parcel; parse never reads it from its own element.
     */
    private boolean expired;
    private boolean possibleDuplicate;
    private boolean canRefill;
    private boolean hasPendingRefill;
    private boolean hasPendingUpdate;
    private boolean waitingForInsuranceAuthorization;
    private boolean hasProviderPhotoOnBlob;
    private boolean anticoagOrder;
    private boolean ignoreFutureStartDate;
    /**
     * May stay null when no reported-type element was parsed; writeToParcel then writes an empty
     * string, and the Parcel constructor leaves the field null again.
     */
    private WPMedicationReportedType reportedType;
    private String prescriptionNumber;
    private OrganizationInfo organization;

    /**
     * Represents the different types of medication refill statuses
     */
    public enum WPMedicationRefillStatus {
        kWPMedRefillUnknown,
        kWPMedRefillNew,
        kWPMedRefillNeedsRx,
        kWPMedRefillPendFill,
        kWPMedRefillSent,
        kWPMedRefillFillInitiated,
        kWPMedRefillFilled,
        kWPMedRefillFillRejected,
        kWPMedRefillVerified,
        kWPMedRefillReadyForDispense,
        kWPMedRefillDispensed;

        /**
         * Maps the server's numeric refill code text to a constant. For example, "35" gives
         * kWPMedRefillSent and "55" gives kWPMedRefillFillRejected. Any other text, including an
         * empty string, gives kWPMedRefillUnknown, while a null value makes the String switch
         * throw NullPointerException.
         */
        public static WPMedicationRefillStatus getEnum(String value)
        {
            switch (value) {
                case "60":
                    return kWPMedRefillVerified;
                case "20":
                    return kWPMedRefillNeedsRx;
                case "30":
                    return kWPMedRefillPendFill;
                case "35":
                    return kWPMedRefillSent;
                case "40":
                    return kWPMedRefillFillInitiated;
                case "50":
                    return kWPMedRefillFilled;
                case "55":
                    return kWPMedRefillFillRejected;
                case "10":
                    return kWPMedRefillNew;
                case "70":
                    return kWPMedRefillReadyForDispense;
                case "80":
                    return kWPMedRefillDispensed;
                default:
                    return kWPMedRefillUnknown;
            }
        }
    }

    /**
     * Represents the different types of medication reported
     */
    public enum WPMedicationReportedType {
        kWPMedReportedUnknown(0),
        kWPMedReportedProvider(1),
        kWPMedReportedPatient(2);

        /**
         * The integer code the server sends for this reported type; toType matches on it.
         */
        private final int type;

        WPMedicationReportedType(int type)
        {
            this.type = type;
        }

        /**
         * Linear search over the constants by code. For example, 2 gives kWPMedReportedPatient and
         * an unlisted value such as 5 gives kWPMedReportedUnknown instead of failing.
         */
        public static WPMedicationReportedType toType(int value)
        {
            for (WPMedicationReportedType medType : WPMedicationReportedType.values())
            {
                if (medType.getType() == value)
                    return medType;
            }
            return kWPMedReportedUnknown;
        }

        public int getType()
        {
            return type;
        }
    }

    /**
     * Each read takes the next value from the parcel, so the sequence here must mirror
     * writeToParcel exactly; one read out of place shifts every value after it into the wrong
     * field.
     */
    public Medication(Parcel source)
    {
        productName = source.readString();
        commonBrandName = source.readString();
        shortName = source.readString();
        mdlName = source.readString();
        dosageInfo = source.readString();
        instructions = source.readString();
        provider = source.readString();
        providerId = source.readString();
        providerPhotoUrl = source.readString();
        refillsTotal = source.readString();
        refillsRemaining = source.readString();
        // The expiration date travels as text in the server date format, not as a long, so it
        // comes back through the same DateUtil format that writeToParcel used to write it.
        expirationDate = DateUtil.parseDate(source.readString(), DateUtil.DateFormatType.SERVER_DATE);
        String type = source.readString(); // WPMedicationReportedType reportedType
        if (!StringUtils.isNullOrEmpty(type)) {
            // The parcel carries the enum constant's name(), so valueOf gets it back. An empty
            // string means the field was null when written. A name that matches no constant would
            // make valueOf throw IllegalArgumentException.
            reportedType = WPMedicationReportedType.valueOf(type);
        }
        prescriptionNumber = source.readString();
        pharmacy = source.readParcelable(Pharmacy.class.getClassLoader());
        // Each of the three dates is stored as a one-element boolean array that says whether it
        // was null, followed by a long. This single array is reused for all three markers.
        boolean[] dateCheck = new boolean[1];
        source.readBooleanArray(dateCheck);
        this.startDateIsNull = dateCheck[0];
        // The long is read even when the date is null, because writeToParcel always writes a
        // placeholder 0; skipping the read would misalign every later field.
        long time = source.readLong();
        if (!startDateIsNull) {
            this.startDate = new Date(time);
        }
        source.readBooleanArray(dateCheck);
        this.endDateIsNull = dateCheck[0];
        time = source.readLong();
        if (!endDateIsNull) {
            this.endDate = new Date(time);
        }
        source.readBooleanArray(dateCheck);
        this.orderingDateIsNull = dateCheck[0];
        time = source.readLong();
        if (!orderingDateIsNull) {
            this.orderingDate = new Date(time);
        }
        ndcCode = source.readString();
        genericProductIndicator = source.readString();
        medicationId = source.readString();
        name = source.readString();
        String refillStatusStr = source.readString();
        // Same rule as reportedType: an empty name leaves refillStatus null, and otherwise the
        // written constant name is restored with valueOf.
        if (refillStatusStr != null && refillStatusStr.length() > 0) {
            this.refillStatus = WPMedicationRefillStatus.valueOf(refillStatusStr);
        }
        lastUpdateInstant = source.readString();

        // Nine flags are packed into one boolean array in the fixed order below, which must match
        // writeToParcel. Parcel.readBooleanArray requires the array length to equal the stored
        // length, so adding a flag means changing the size on both sides.
        boolean[] bools = new boolean[9];
        source.readBooleanArray(bools);
        int bool = 0;
        expired = bools[bool++];
        possibleDuplicate = bools[bool++];
        canRefill = bools[bool++];
        hasPendingRefill = bools[bool++];
        hasPendingUpdate = bools[bool++];
        waitingForInsuranceAuthorization = bools[bool++];
        hasProviderPhotoOnBlob = bools[bool++];
        anticoagOrder = bools[bool++];
        // The last index is read without incrementing, because the counter has already reached 8,
        // the final slot of the nine.
        ignoreFutureStartDate = bools[bool];
        // readList appends into the list the field initializer already created, so the restored
        // names join an empty list.
        source.readList(patientFriendlyNames, PatientFriendlyName.class.getClassLoader());
        this.organization = source.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    /**
     * Creates the Pharmacy up front because parse fills it in place when it meets a pharmacy
     * element instead of constructing one.
     */
    public Medication()
    {
        pharmacy = new Pharmacy();
    }

    /**
     * Moves past the current start tag, then visits events until XmlUtils reports that the element
     * named tagName has ended. Only START_TAG events are dispatched. Element names are matched
     * case-insensitively, and unrecognized names fall through the switch and are ignored. Each
     * nextText call consumes the element's text and leaves the parser on its end tag, and the next
     * call to parser.next then moves on.
     */
    @Override
    public void parse(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException
    {
        int event;
        String text;
        event = parser.next();

        while (XmlUtils.isWithinElement(parser, event, tagName))
        {
            if (event == XmlPullParser.START_TAG)
            {
                String tagString = XmlUtils.getLocalName(parser);
                // Lowercasing with Locale.US makes "ProductName" and "PRODUCTNAME" hit the same
                // case, and it stops a device locale such as Turkish from lowercasing "ID" to
                // something that no longer matches "id".
                switch (tagString.toLowerCase( Locale.US)) {
                    case "productname":
                        setProductName(parser.nextText());
                        break;
                    case "commonbrandname":
                        setCommonBrandName(parser.nextText());
                        break;
                    case "shortname":
                        setShortName(parser.nextText());
                        break;
                    case "mdlname":
                        setMdlName(parser.nextText());
                        break;
                    case "possibleduplicate":
                        // Boolean.valueOf gives true only for the text "true" in any letter case;
                        // "1", "yes" or an empty string all give false.
                        setPossibleDuplicate(Boolean.valueOf(parser.nextText()));
                        break;
                    case "canrefill":
                        setCanRefill(Boolean.valueOf(parser.nextText()));
                        break;
                    case "dosageinfo":
                        // Carriage returns are stripped from the dosage and instruction text
                        // before it is stored, and the same is done for instructions below.
                        setDosageInfo(TextHelper.removeCarriageReturns(parser.nextText()));
                        break;
                    case "instructions":
                        setInstructions(TextHelper.removeCarriageReturns(parser.nextText()));
                        break;
                    case "provider":
                        setProvider(parser.nextText());
                        break;
                    case "providerid":
                        setProviderId(parser.nextText());
                        break;
                    case "providerphotourl":
                        setProviderPhotoUrl(parser.nextText());
                        break;
                    case "hasproviderphotoonblob":
                        // Assigned directly because the class has no setter for this flag; it
                        // later feeds hasImageOnBlob.
                        hasProviderPhotoOnBlob = Boolean.valueOf(parser.nextText());
                        break;
                    case "refillstotal":
                        setRefillsTotal(parser.nextText());
                        break;
                    case "refillsremaining":
                        setRefillsRemaining(parser.nextText());
                        break;
                    case "expirationdateiso":
                        // Goes through setExpirationDate, so a date already in the past also sets
                        // expired to true during parsing.
                        setExpirationDate(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE));
                        break;
                    case "startdateiso":
                        setStartDate(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE));
                        break;
                    case "enddateiso":
                        setEndDate(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE));
                        break;
                    case "ndccode":
                        setNdcCode(parser.nextText());
                        break;
                    case "prescriptionnumber":
                        setPrescriptionNumber(parser.nextText());
                        break;
                    case "genericproductindicator":
                        setGenericProductIndicator(parser.nextText());
                        break;
                    case "pharmacy":
                        // The nested element is parsed into the Pharmacy object this instance
                        // already holds, which needs a non-null pharmacy, such as the one the
                        // no-argument constructor creates.
                        pharmacy.parse(parser, "Pharmacy");
                        setPharmacy(pharmacy);
                        break;
                    case "id":
                        setMedicationId(parser.nextText());
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "patientfriendlyname":
                        // Clearing first means a repeated patient friendly name element replaces
                        // the earlier list instead of adding to it.
                        patientFriendlyNames.clear();
                        // XmlUtils.parseList collects the PatientFriendlyName items under the
                        // given node and item names, and the resulting items are copied into the
                        // existing list instance.
                        patientFriendlyNames.addAll(XmlUtils.parseList(parser, "PatientFriendlyNameNode", "PatientFriendlyName", PatientFriendlyName.class).getItems());
                        break;
                    case "refillpendingstatus":
                        // The element's text is a numeric code, for example "60", which getEnum
                        // turns into kWPMedRefillVerified.
                        setRefillStatus(WPMedicationRefillStatus.getEnum(parser.nextText()));
                        break;
                    case "lastupdateinstant":
                        setLastUpdateInstant(parser.nextText());
                        break;
                    case "haspendingrefill":
                        setHasPendingRefill(Boolean.valueOf(parser.nextText()));
                        break;
                    case "haspendingupdate":
                        setHasPendingUpdate(Boolean.valueOf(parser.nextText()));
                        break;
                    case "waitingforinsuranceauthorization":
                        setWaitingForInsuranceAuthorization(Boolean.valueOf(parser.nextText()));
                        break;
                    case "isanticoagorder":
                        setAnticoagOrder(Boolean.valueOf(parser.nextText()));
                        break;
                    case "ignorefuturestartdate":
                        setIgnoreFutureStartDate(Boolean.valueOf(parser.nextText()));
                        break;
                    case "orderingdateiso":
                        setOrderingDate(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE));
                        break;
                    case "medicationreportedtype":
                        text = parser.nextText();
                        // Empty text maps to kWPMedReportedUnknown. Otherwise the text must be an
                        // integer, for example "1", which gives kWPMedReportedProvider.
                        // Non-numeric text makes Integer.valueOf throw NumberFormatException and
                        // stops the parse.
                        setReportedType(TextHelper.isEmpty(text) ? WPMedicationReportedType.kWPMedReportedUnknown
                                : WPMedicationReportedType.toType(Integer.valueOf(text)));
                        break;
                }
            }

            // Advancing here is what lets the loop reach the end of tagName; after a nextText call
            // this moves on from the child's end tag.
            event = parser.next();
        }

        // Remember which dates are missing so they can be written to a parcel
        startDateIsNull = getStartDate() == null;
        endDateIsNull = getEndDate() == null;
        orderingDateIsNull = getOrderingDate() == null;
    }

    /**
     * @return the refillStatus
     */
    public WPMedicationRefillStatus getRefillStatus() {
        return refillStatus;
    }

    /**
     * @return the refillsRemaining
     */
    public String getRefillsRemaining()
    {
        return refillsRemaining;
    }

    /**
     * @return the Medication's end date
     */
    public Date getEndDate()
    {
        return endDate;
    }

    /**
     * @return the Medication's start date
     */
    public Date getStartDate()
    {
        return startDate;
    }

    /**
     * @return the hasPendingRefill
     */
    public boolean hasPendingRefill()
    {
        return hasPendingRefill;
    }

    /**
     * Set the medicationId property
     */
    public void setMedicationId(String theMedicationId)
    {
        this.medicationId = theMedicationId;
    }

    /**
     * @return the hasPendingUpdate
     */
    public boolean hasPendingUpdate()
    {
        return hasPendingUpdate;
    }

    /**
     * Set the startDate property
     */
    public void setStartDate(Date theStartDate)
    {
        this.startDate = theStartDate;
    }

    /**
     * @return the ignoreFutureStartDate
     */
    public boolean ignoresFutureStartDate()
    {
        return ignoreFutureStartDate;
    }

    /**
     * @return the anticoagOrder
     */
    public boolean isAnticoagOrder()
    {
        return anticoagOrder;
    }

    /**
     * Set the hasPendingUpdate property
     */
    public void setHasPendingUpdate(boolean hasPendingUpdate)
    {
        this.hasPendingUpdate = hasPendingUpdate;
    }

    /**
     * @return the expired
     */
    public boolean isExpired()
    {
        return expired;
    }

    /**
     * @return the expirationDate
     */
    public Date getExpirationDate()
    {
        return expirationDate;
    }

    /**
     * Set the instructions property
     */
    public void setInstructions(String theInstructions)
    {
        this.instructions = theInstructions;
    }

    /**
     * Set the ignoreFutureStartDate property
     */
    public void setIgnoreFutureStartDate(boolean ignoreFutureStartDate)
    {
        this.ignoreFutureStartDate = ignoreFutureStartDate;
    }

    /**
     * @return the medication id
     */
    public String getMedicationId()
    {
        return medicationId;
    }

    /**
     * Sets the time of last update.
     */
    public void setLastUpdateInstant(String time)
    {
        lastUpdateInstant = time;
    }

    /**
     * Set the possibleDuplicate property
     */
    public void setPossibleDuplicate(boolean theDuplicate)
    {
        possibleDuplicate = theDuplicate;
    }

    /**
     * @return the instructions
     */
    public String getInstructions()
    {
        return instructions;
    }

    /**
     * @return the possibleDuplicate
     */
    public boolean isPossibleDuplicate()
    {
        return possibleDuplicate;
    }

    /**
     * Set the mdlName property
     */
    public void setMdlName(String theMdlName)
    {
        this.mdlName = theMdlName;
    }

    /**
     * Set the waitingForInsuranceAuthorization property
     */
    public void setWaitingForInsuranceAuthorization(boolean waitingForInsuranceAuthorization)
    {
        this.waitingForInsuranceAuthorization = waitingForInsuranceAuthorization;
    }

    /**
     * @return the waitingForInsuranceAuthorization
     */
    public boolean isWaitingForInsuranceAuthorization()
    {
        return waitingForInsuranceAuthorization;
    }

    /**
     * Gets the time of last update.
     */
    public String getLastUpdateInstant()
    {
        return lastUpdateInstant;
    }

    /**
     * Set the name property
     */
    public void setName(String theName)
    {
        this.name = theName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Set the RefillStatus property
     */
    public void setRefillStatus(WPMedicationRefillStatus theRefillStatus)
    {
        this.refillStatus = theRefillStatus;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Identity is defined by medicationId alone, so two records with the same id but different
     * names or dates are equal. Two records that both have a null id are also equal. The exact
     * class comparison means an instance of a subclass never equals a plain Medication.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Medication other = (Medication) obj;
        if (medicationId == null) {
            if (other.getMedicationId() != null)
                return false;
        } else if (!medicationId.equals(other.getMedicationId()))
            return false;
        return true;
    }

    /**
     * Set the Medication's reportedBy type
     */
    public void setReportedType(WPMedicationReportedType aType)
    {
        this.reportedType = aType;
    }

    /**
     * Set the Medication's NDC code
     */
    public void setNdcCode(String theNdcCode)
    {
        this.ndcCode = theNdcCode;
    }

    @Override
    public String getImageURL()
    {
        // The image source URL is the provider photo URL, so it is null until a providerphotourl
        // element is parsed or the value is set.
        return getProviderPhotoUrl();
    }

    @Override
    public String getProviderID()
    {
        // Returns the stored providerId trimmed (empty for null), as Provider.getProviderID does.
        return TextHelper.trimOrEmpty(providerId);
    }

    public void setPharmacy(Pharmacy pharmacy){this.pharmacy = pharmacy;}

    public Date getOrderingDate()
    {
        return orderingDate;
    }

    @Override
    public boolean hasImageOnBlob()
    {
        // Reports the flag read from the hasproviderphotoonblob element or restored from the
        // parcel.
        return hasProviderPhotoOnBlob;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only medicationId to match equals. For example, a null id gives 31 * 1 + 0 = 31,
        // and any id gives 31 plus its String hash code.
        result = prime * result + ((medicationId == null) ? 0 : medicationId.hashCode());
        return result;
    }

    @Override
    public boolean isProviderIdEncrypted()
    {
        // Always false: the provider id returned by getProviderID is offered as plain text.
        return false;
    }

    public void setOrganization(OrganizationInfo organization){this.organization = organization;}

    /**
     * Set the prescription number property
     */
    public void setPrescriptionNumber(String rxNumber)
    {
        prescriptionNumber = rxNumber;
    }

    /**
     * Set the commonBrandName property
     */
    public void setCommonBrandName(String theBrandName)
    {
        this.commonBrandName = theBrandName;
    }

    @Override
    public OrganizationInfo getOrganization()
    {
        return organization;
    }

    /**
     * Set the productName property
     */
    public void setProductName(String theProductName)
    {
        this.productName = theProductName;
    }

    /**
     * Set the Medication's end date
     */
    public void setEndDate(Date theEndDate)
    {
        this.endDate = theEndDate;
    }

    /**
     * @return the patient-friendly names of this Medication
     */
    public ArrayList getPatientFriendlyNames()
    {
        // Returns the live internal list as a raw ArrayList, so its elements are not typed at the
        // call site.
        return patientFriendlyNames;
    }

    /**
     * Set the provider property
     */
    public void setProvider(String theProvider)
    {
        this.provider = theProvider;
    }

    /**
     * Set the anticoagOrder property
     */
    public void setAnticoagOrder(boolean anticoagOrder)
    {
        this.anticoagOrder = anticoagOrder;
    }

    /**
     * Gets the Medication's reported type. Values can be kWPMedReportedUnknown, kWPMedReportedProvider or kWPMedReportedPatient
     *
     * @return THe reported type of this Medication
     */
    public WPMedicationReportedType getReportedType()
    {
        return reportedType;
    }

    /**
     * @return the canRefill
     */
    public boolean canRefill()
    {
        return canRefill;
    }

    /**
     * Set the providerId property
     */
    public void setProviderId(String id)
    {
        this.providerId = id;
    }

    /**
     * @return the commonBrandName
     */
    public String getCommonBrandName()
    {
        return commonBrandName;
    }

    /**
     * Gets the Medication's pharmacy.
     *
     * @return the Pharmacy of this Medication.
     */
    public Pharmacy getPharmacy()
    {
        return pharmacy;
    }

    /**
     * Set the dosageInfo property
     */
    public void setDosageInfo(String theDosageInfo)
    {
        this.dosageInfo = theDosageInfo;
    }

    /**
     * Set the providerPhotoUrl property
     */
    public void setProviderPhotoUrl(String theProviderPhotoUrl)
    {
        this.providerPhotoUrl = theProviderPhotoUrl;
    }

    /**
     * Set the expirationDate property
     */
    public void setExpirationDate(Date theExpirationDate)
    {
        // This is the only setter that touches expired. It only ever moves expired to true:
        // setting a future date or null afterwards does not turn a previous true back to false.
        this.expirationDate = theExpirationDate;

        // Compared against the device clock at the moment of the call. For example, a date from
        // yesterday marks the medication expired, while today's later hours or tomorrow do not.
        if((expirationDate != null) && expirationDate.before(new Date()))
        {
            expired = true;
        }
    }

    /**
     * Gets the prescription number
     */
    public String getPrescriptionNumber()
    {
        return prescriptionNumber;
    }

    @Override
    public String toString() {
        // Returns name, which stays null until a name element is parsed or setName is called.
        return name;
    }

    /**
     * Set the canRefill property
     */
    public void setCanRefill(boolean theCanRefill)
    {
        this.canRefill = theCanRefill;
    }

    /**
     * Set the Medication's refills remaining
     */
    public void setRefillsRemaining(String refillsRemaining)
    {
        this.refillsRemaining = refillsRemaining;
    }

    /**
     * @return the dosageInfo
     */
    public String getDosageInfo()
    {
        return dosageInfo;
    }

    /**
     * Gets product name of this Medication.
     * @return string a product name or {@code null} if it has not been set
     */
    public String getProductName()
    {
        return productName;
    }

    /**
     * Set the Medication's refills total
     */
    public void setRefillsTotal(String refillsTotal)
    {
        this.refillsTotal = refillsTotal;
    }

    /**
     * Writes the fields in the exact order the Parcel constructor reads them. Every change here
     * needs the matching change there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        dest.writeString(commonBrandName);
        dest.writeString(shortName);
        dest.writeString(mdlName);
        dest.writeString(dosageInfo);
        dest.writeString(instructions);
        dest.writeString(provider);
        dest.writeString(providerId);
        dest.writeString(providerPhotoUrl);
        dest.writeString(refillsTotal);
        dest.writeString(refillsRemaining);
        // The expiration date is written as server-format text produced by DateUtil, and the
        // constructor parses it back with the same format type.
        dest.writeString(DateUtil.formatDateWithType(null, expirationDate, DateUtil.DateFormatType.SERVER_DATE));
        // An empty string stands in for a null reportedType, so the reader can tell "absent" apart
        // from a constant name.
        dest.writeString(reportedType == null ? "" : reportedType.name());
        dest.writeString(prescriptionNumber);
        dest.writeParcelable(pharmacy, flags);
        // The null marker and the placeholder long are decided from startDate itself, not from
        // startDateIsNull, so a setter call after parse is still written correctly; the end and
        // ordering dates work the same way.
        if (startDate == null) {
            dest.writeBooleanArray(new boolean[]{true});
            dest.writeLong(0);
        } else {
            dest.writeBooleanArray(new boolean[]{false});
            dest.writeLong(startDate.getTime());
        }
        if (endDate == null) {
            dest.writeBooleanArray(new boolean[]{true});
            dest.writeLong(0);
        } else {
            dest.writeBooleanArray(new boolean[]{false});
            dest.writeLong(endDate.getTime());
        }
        if (orderingDate == null) {
            dest.writeBooleanArray(new boolean[]{true});
            dest.writeLong(0);
        } else {
            dest.writeBooleanArray(new boolean[]{false});
            dest.writeLong(orderingDate.getTime());
        }
        dest.writeString(ndcCode);
        dest.writeString(genericProductIndicator);
        dest.writeString(medicationId);
        dest.writeString(name);
        // The same empty-string rule as reportedType, so a null refillStatus comes back as null.
        dest.writeString(refillStatus != null ? refillStatus.name() : "");
        dest.writeString(lastUpdateInstant);

        // Packs the nine flags in the order the constructor unpacks them; the final slot uses
        // index 8 without incrementing.
        boolean[] bools = new boolean[9];
        int bool = 0;
        bools[bool++] = expired;
        bools[bool++] = possibleDuplicate;
        bools[bool++] = canRefill;
        bools[bool++] = hasPendingRefill;
        bools[bool++] = hasPendingUpdate;
        bools[bool++] = waitingForInsuranceAuthorization;
        bools[bool++] = hasProviderPhotoOnBlob;
        bools[bool++] = anticoagOrder;
        bools[bool] = ignoreFutureStartDate;
        dest.writeBooleanArray(bools);
        // Parcel.writeList writes each element through writeValue, so every PatientFriendlyName
        // must be a type that Parcel can write.
        dest.writeList(patientFriendlyNames);
        // Organization is written last and read last, and a null organization is written as null
        // and comes back as null.
        dest.writeParcelable(organization, flags);
    }

    /**
     * Set the genericProductIndicator property
     */
    public void setGenericProductIndicator(String theGenericProductIndicator)
    {
        this.genericProductIndicator = theGenericProductIndicator;
    }

    /**
     * @return the provider
     */
    public String getProvider()
    {
        return provider;
    }

    /**
     * Set the orderingDate property
     */
    public void setOrderingDate(Date aDate)
    {
        this.orderingDate = aDate;
    }

    /**
     * Set the shortName property
     */
    public void setShortName(String theShortName)
    {
        this.shortName = theShortName;
    }

    /**
     * Set the hasPendingRefill property
     */
    public void setHasPendingRefill(boolean hasPendingRefill)
    {
        this.hasPendingRefill = hasPendingRefill;
    }



    /**
     * @return the providerPhotoUrl
     */
    public String getProviderPhotoUrl()
    {
        return providerPhotoUrl;
    }
}
