package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.images.IProviderImageDataSource;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents someone or something to which a message will be sent.
 */
public class MessageRecipient implements IParcelable, IProviderImageDataSource {
    /**
     * objectId, pcpType and serId start as "" so a recipient that never sees those XML elements
     * returns empty strings rather than null.
     */
    private String objectId = "";

    private String legalName;
    private String name;
    private boolean pcp;
    private String pcpType = "";
    private Date outOfContactEndDate;
    private MessageRecipientTemplate template;
    private String serId = "";
    private String displayName;
    private String photoUrl;
    private boolean imageOnBlob;

    //Organization information linked to this MessageRecipient.
    private OrganizationInfo organization;

    /**
     * A parcelable creator for use when restoring the object from a Parcel
     */
    public static final Parcelable.Creator<MessageRecipient> CREATOR = new Parcelable.Creator<MessageRecipient>() {
        @Override
        public MessageRecipient createFromParcel(Parcel in) {
            return new MessageRecipient(in);
        }

        @Override
        public MessageRecipient[] newArray(int size) {
            return new MessageRecipient[size];
        }
    };

    /**
     * Simple constructor for MessageRecipient
     */
    public MessageRecipient() {}

    /**
     * Constructor from a Parcel object.
     * @param in The Parcel that this MessageRecipient will be restored from
     */
    private MessageRecipient(Parcel in) {
        // Reads must follow the write order in writeToParcel field for field; any mismatch
        // silently assigns values to the wrong fields.
        name = in.readString();
        legalName = in.readString();
        objectId = in.readString();
        @SuppressWarnings("UnnecessaryLocalVariable")
        int pcpInt = in.readInt();
        pcp = pcpInt != 0;
        pcpType = in.readString();
        photoUrl = in.readString();
        @SuppressWarnings("UnnecessaryLocalVariable")
        long date = in.readLong();
        // A written value of -1 marks "no out-of-contact date", so a recipient without one
        // restores with a null outOfContactEndDate rather than a date at the epoch edge.
        if (date != -1) {
            outOfContactEndDate = new Date(date);
        }
        try {
            // writeToParcel writes an empty string when template is null, and valueOf rejects it
            // with IllegalArgumentException, which is how a null template survives the round trip.
            template = MessageRecipientTemplate.valueOf(in.readString());
        } catch (IllegalArgumentException ex) {
            template = null;
        }
        serId = in.readString();
        // displayName and imageOnBlob are not parcelled, so a restored recipient loses any cached
        // display text and reports no image on blob until reparsed or recached.
        organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    /**
     * Creates a new {@code MessageRecipient} from the given {@link IMessagingComponentAPI.IMessageProvider}
     * @param provider The {@code IMessageProvider} to use to create the {@code MessageRecipient}.
     */
    MessageRecipient(IMessagingComponentAPI.IMessageProvider provider) {
        // Recipients built from a provider have no legalName, serId or organization set, and
        // always start with the UNKNOWN template, so the compose text gets no office or list
        // wrapper.
        name = provider.getName();
        objectId = provider.getId();
        pcp = provider.isPcp();
        pcpType = provider.getPcpType();
        outOfContactEndDate = provider.getOutOfContactEndDate();
        template = MessageRecipientTemplate.UNKNOWN;
        photoUrl = provider.getPhotoUrl();
    }

    /**
     * Returns a boolean indicating whether or not this {@code MessageRecipient} is a PCP
     * @return A boolean indicating whether or not this {@code MessageRecipient} is a PCP
     */
    private boolean isPcp() {
        return pcp;
    }

    /**
     * Sets the object id of the represented entity
     * @param objectId The object id of the represented entity
     */
    private void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Sets the End Date for the out-of-contact message recipient.
     * @param endDate The End Date for the out-of-contact message recipient.
     */
    private void setOutOfContactEndDate(Date endDate) {
        outOfContactEndDate = endDate;
    }

    /**
     * Sets a boolean indicating that this provider is a PCP
     * @param isPcp A boolean indicating that this provider is a PCP
     */
    private void setPcp(boolean isPcp) {
        pcp = isPcp;
    }

    /**
     * Sets the Legal Name of the represented entity
     * @param legalName The Legal Name of the represented entity
     */
    private void setLegalName(String legalName) {
        this.legalName = legalName;
    }

    /**
     * Sets the Name of the represented entity
     * @param name The Name of the represented entity
     */
    private void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the Provider Type of this provider is a PCP
     * @param pcpType The Provider Type of this provider is a PCP
     */
    private void setPcpType(String pcpType) {
        this.pcpType = pcpType;
    }

    /**
     * Returns the End Date for the out-of-contact message recipient
     * @return The End Date for the out-of-contact message recipient
     */
    private Date getOutOfContactEndDate() {
        return outOfContactEndDate;
    }

    /**
     * Sets the template from its server name; unrecognized names map to UNKNOWN
     * @param templateName The server name of the template
     */
    private void setTemplateByName(String templateName) {
        // Only these two server names are recognized; any other name, including an empty one,
        // falls back to UNKNOWN.
        switch (templateName) {
            case "WPMessageRecipientTemplateOffice":
                template = MessageRecipientTemplate.OFFICE;
                break;
            case "WPMessageRecipientTemplateList":
                template = MessageRecipientTemplate.LIST;
                break;
            default:
                template = MessageRecipientTemplate.UNKNOWN;
                break;
        }
    }

    /**
     * Returns the template that is to be used with the represented entity
     * @return The template that is to be used with the represented entity
     */
    private MessageRecipientTemplate getTemplate() {
        return template;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endingTagName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        // Reset before reading children so a recipient whose XML has no reciptemplate element
        // still gets UNKNOWN, and composeDisplayText never switches on a null template after
        // parsing.
        template = MessageRecipientTemplate.UNKNOWN;
        while (XmlUtils.isWithinElement(parser, eventType, endingTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are normalized before matching, so the case labels below are written
                // in their normalized form; unmatched tags are skipped.
                String name = TextHelper.normalizeString(XmlUtils.getLocalName(parser));
                switch (name) {
                    case "legalname":
                        setLegalName(parser.nextText());
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "objectid":
                        setObjectId(parser.nextText());
                        break;
                    case "ispcp":
                        setPcp(Boolean.valueOf(parser.nextText()));
                        break;
                    case "pcptype":
                        setPcpType(parser.nextText());
                        break;
                    case "serid":
                        serId = parser.nextText();
                        break;
                    case "oocenddate":
                        setOutOfContactEndDate(DateUtil.parseServerDate(parser.nextText()));
                        break;
                    case "reciptemplate":
                        setTemplateByName(parser.nextText());
                        break;
                    case "photourl":
                    // Either tag fills the same field; if both appear, the later one wins. The
                    // value is trimmed.
                    case "providerphotourl":
                        photoUrl = parser.nextText().trim();
                        break;
                    case "hasproviderphotoonblob":
                        imageOnBlob = Boolean.valueOf(parser.nextText());
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Returns the serId of the represented entity
     * @return The serId of the represented entity
     */
    String getSerId() {
        return serId;
    }

    public String getDisplayName() {
        // An empty cached value counts as absent, so the plain name is returned instead.
        return !TextHelper.isEmpty(displayName) ? displayName : getName();
    }

    /**
     * Returns the text that will be displayed for this recipient when composing a message
     * @param context The Context to use for accessing resources
     * @return The text to be displayed in the compose window
     */
    String composeDisplayText(Context context) {
        // Wrappers apply in a fixed order, PCP indicator, then template, then out-of-contact date,
        // so each later format string wraps the text built so far.
        String displayText;
        displayText = getName();
        if (isPcp()) {
            String pcpIndicator = CustomStrings.getString(context, CustomStrings.StringType.PCP_INDICATOR);
            displayText = String.format(context.getString(R.string.wp_compose_templatepcp),
                    displayText, pcpIndicator);
        }
        // UNKNOWN has no case and leaves the text unchanged. A null template, possible after
        // unparcelling, would throw here.
        switch (getTemplate()) {
            case OFFICE:
                displayText = String.format(context.getString(R.string.wp_compose_templateoffice), displayText);
                break;
            case LIST:
                displayText = String.format(context.getString(R.string.wp_compose_templatelist), displayText);
                break;

        }
        if (getOutOfContactEndDate() != null) {
            displayText = String.format(context.getString(R.string.wp_compose_ooctemplate), displayText,
                    DateUtil.formatDateWithType(context, getOutOfContactEndDate(), DateUtil.DateFormatType.DATE));
        }
        return displayText;
    }

    /**
     * Sets the MessageRecipient's OrganizationInfo, which contains information
     * about the linked org.
     * @param organization The linked organization's information
     */
    public void setOrganization(OrganizationInfo organization) {
        this.organization = organization;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getImageURL() {
        return getPhotoUrl();
    }

    @Override
    public String getProviderID() {
        // Trims the serId and yields an empty string rather than null.
        return TextHelper.trimOrEmpty(getSerId());
    }

    @Override
    public boolean hasImageOnBlob() {
        return imageOnBlob;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    /**
     * The other recipient's objectId is a "|"-separated list of entries; this recipient counts as
     * shared when some entry is exactly two whitespace-separated tokens, an "s" in either case
     * followed by this objectId. For example "X 1|s 42" matches objectId "42". An entry with extra
     * tokens never matches.
     */
    boolean isSharedWith(MessageRecipient recipient) {
        String[] objIdParts = recipient.getObjectId().split("\\|");
        for (int i = objIdParts.length - 1; i >= 0; i--) {
            String[] subObjIdParts = objIdParts[i].split("\\s+");
            if (subObjIdParts.length == 2
                    && subObjIdParts[0].equalsIgnoreCase("s")
                    && subObjIdParts[1].equals(objectId)) {
                return true;
            }
        }
        return false;
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * True when the recipient is this one: the same objectId, or a list that is shared with this
     * one (see isSharedWith).
     */
    boolean matches(MessageRecipient recipient) {
        return objectId.equals(recipient.getObjectId()) || isSharedWith(recipient);
    }

    /**
     * Caches the composed text so getDisplayName can return it; until this is called,
     * getDisplayName falls back to the plain name.
     */
    void prepareDisplayName(Context context) {
        displayName = composeDisplayText(context);
    }

    /**
     * Returns the text shown for this recipient in a message's header or the compose window.
     */
    public String getDisplayName(Context context) {
        return composeDisplayText(context);
    }

    public String getLegalName() {
        return legalName;
    }

    public String getName() {
        return name;
    }

    /*
     * Overrides toString method of object
     */
    @Override
    public String toString() {
        return getName();
    }

    /*
     * Overrides the writeToParcel method of Parcelable
     * @param out The Parcel object to write the MessageRecipient to
     * @param flags Additional flags about how the object should be written
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order here must match the read order in the Parcel constructor exactly: name,
        // legalName, objectId, pcp, pcpType, photoUrl, date, template, serId, organization.
        // Reordering or adding a field on one side only shifts every later read.
        out.writeString(name);
        out.writeString(legalName);
        out.writeString(objectId);
        out.writeInt(pcp ? 1 : 0);
        out.writeString(pcpType);
        // A null photo URL is written as "", so after unparcelling getPhotoUrl returns "" rather
        // than null.
        out.writeString(photoUrl == null ? "" : photoUrl);
        // -1 stands for a null date; the Parcel constructor maps it back to null.
        out.writeLong(outOfContactEndDate == null ? -1 : outOfContactEndDate.getTime());
        // The empty string for a null template is turned back into null by the valueOf catch in
        // the Parcel constructor.
        out.writeString(template != null ? template.name() : "");
        out.writeString(serId);
        out.writeParcelable(organization, flags);
    }

    @Override
    public OrganizationInfo getOrganization() {
        return organization;
    }

    /**
     * Gets the message recipient image url
     * @return The image url, or null for no image
     */
    public String getPhotoUrl() {
        return photoUrl;
    }


    private enum MessageRecipientTemplate {
        UNKNOWN,
        OFFICE,
        LIST
    }
}
