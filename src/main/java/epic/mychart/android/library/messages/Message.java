package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Message POJO class.
 */
public class Message implements IParcelable, IProviderImageDataSource
{
    private MessageService.MessageFolder folder;
    private String name;
    private String objectId;
    private String secondaryId;
    private MessageRecipient toRecipient;
    private MessageRecipient fromRecipient;
    private String subject;
    private String summary;
    private String body;
    private String htmlBody;
    private Date date;
    private boolean read;
    private String note;
    private final List viewers = new ArrayList();
    private final List tasks = new ArrayList();
    private final List attachments = new ArrayList();
    private boolean isDraft = false;
    private MessageType messageType;
    private int attachmentCount;
    private OrganizationInfo organization = new OrganizationInfo();
    private GetMessageViewersResponse.MessageViewerSetting viewerSetting = GetMessageViewersResponse.MessageViewerSetting.UNSPECIFIED;
    private GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting = GetMessageViewersResponse.ConfidentialitySetting.UNSPECIFIED;
    private String userWpr = "";
    private String patientWpr = "";
    private boolean canBeReplied, allowAttachmentsForReply, hasIncompleteTask, hasAttachments;
    private NoReplyReason noReplyReason = NoReplyReason.kNoReplyReasonUnspecified;

    /**
     * Default constructor used by parser.
     */
    public Message()
    {

    }

    /**
     * Read from parcel
     */
    public Message(Parcel in)
    {
        // Fields are read in exactly the order writeToParcel writes them. Adding, removing or
        // reordering a field on one side without the other shifts every later read and corrupts
        // the message.
        objectId = in.readString();
        secondaryId = in.readString();
        toRecipient = in.readParcelable(MessageRecipient.class.getClassLoader());
        fromRecipient = in.readParcelable(MessageRecipient.class.getClassLoader());
        subject = in.readString();
        summary = in.readString();
        body = in.readString();
        htmlBody = in.readString();
        long dateTime = in.readLong();
        // A stored 0 means no date, because writeToParcel writes 0 for a null date. A real date at
        // the epoch instant would therefore come back as null.
        if (dateTime != 0)
        {
            date = new Date(dateTime);
        }
        else
        {
            date = null;
        }
        // The flag order here must match the array written in writeToParcel: read, canBeReplied,
        // allowAttachmentsForReply, hasIncompleteTask, hasAttachments, isDraft. The length of 6
        // must equal the written array length, or readBooleanArray will throw.
        boolean[] bools = new boolean[6];
        in.readBooleanArray(bools);
        read = bools[0];
        canBeReplied = bools[1];
        allowAttachmentsForReply = bools[2];
        hasIncompleteTask = bools[3];
        hasAttachments = bools[4];
        isDraft = bools[5];
        note = in.readString();
        // getEnum returns null for an id with no match. That includes the 0 written when
        // noReplyReason was null, because no constant has the value 0.
        noReplyReason = NoReplyReason.getEnum(in.readInt());
        in.readList(viewers, MessageViewer.class.getClassLoader());
        in.readList(tasks, MessageTask.class.getClassLoader());
        in.readList(attachments, Attachment.class.getClassLoader());
        // This can be null: writeToParcel writes 0 for a null messageType, and no MessageType has
        // the value 0.
        messageType = MessageType.getEnum(in.readInt());
        name = in.readString();
        organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
        // A null organization is replaced so callers of getOrganization never receive null after
        // unparceling. The replacement is marked as not external.
        if (organization == null)
        {
            organization = new OrganizationInfo();
            organization.setIsExternal(false);
        }
        attachmentCount = in.readInt();
        viewerSetting = GetMessageViewersResponse.MessageViewerSetting.toMessageViewerSetting(in.readInt());
        confidentialitySetting = GetMessageViewersResponse.ConfidentialitySetting.toConfidentialitySetting(in.readInt());
        userWpr = in.readString();
        patientWpr = in.readString();
    }

    /**
     * Gets the date-time that the message was sent.
     *
     * @return The date-time that the message was sent.
     */
    public Date getDate()
    {
        return date;
    }

    /**
     * Gets the object ID of this {@code Message}.
     *
     * @return The object ID of this {@code Message}.
     */
    public String getObjectId()
    {
        return objectId;
    }

    /**
     * Gets the recipient who sent this message.
     *
     * @return The recipient who sent this message.
     */
    public MessageRecipient getFromRecipient()
    {
        return fromRecipient;
    }

    /**
     * Gets the recipient to whom this message was sent.
     *
     * @return The recipient to whom this message was sent.
     */
    public MessageRecipient getToRecipient()
    {
        return toRecipient;
    }

    /**
     * Gets the subject of the message.
     *
     * @return The subject of the message.
     */
    public String getSubject()
    {
        return subject;
    }

    /**
     * Gets the body of the message.
     *
     * @return The text-formatted body of the message.
     */
    public String getBody()
    {
        return body;
    }

    /**
     * Gets the note associated with the message.
     *
     * @return The note associated with the message.
     */
    public String getNote()
    {
        return note;
    }

    /**
     * Gets a value indicating whether the message has been read by the user.
     *
     * @return {@code true} if the message has been read; otherwise, {@code false}.
     */
    public boolean getRead()
    {
        return read;
    }

    /**
     * Gets the type of the message.
     *
     * @return The message type.
     */
    public MessageType getMessageType()
    {
        return messageType;
    }

    /**
     * Sets whether the message has been read by the user.
     *
     * @param isRead Set to {@code true} if the message has been read; set to {@code false} if it has not.
     */
    public void setRead(boolean isRead)
    {
        this.read = isRead;
    }

    /**
     * Sets the target recipient when sending a message.
     *
     * @param recipient The {@code MessageRecipient} to whom the message is to be sent.
     */
    public void setToRecipient(MessageRecipient recipient)
    {
        toRecipient = recipient;
    }

    /**
     * Sets the message subject when sending new messages.
     *
     * @param messageSubject A string representing the message's subject.
     */
    public void setSubject(String messageSubject)
    {
        subject = messageSubject;
    }

    /**
     * Sets the message contents when sending new messages.
     *
     * @param messageBody A string representing the message's body.
     */
    public void setBody(String messageBody)
    {
        body = messageBody;
    }

    /**
     * Gets the organization details for this message.
     *
     * @return The organization details for this message.
     */
    @Override
    public OrganizationInfo getOrganization()
    {
        return organization;
    }

    /**
     * Sets the organization details for this message and passes them on to the sender.
     *
     * @param organization The organization details for this message.
     */
    public void setOrganization(OrganizationInfo organization)
    {
        // The organization is pushed onto the sender, if one is present, so the sender's image and
        // provider lookups use the same organization as the message.
        this.organization = organization;
        if (getFromRecipient() != null)
        {
            getFromRecipient().setOrganization(this.getOrganization());
        }
    }

    /**
     * Gets the message viewer setting for this message.
     *
     * @return The viewer setting for this message.
     */
    public GetMessageViewersResponse.MessageViewerSetting getViewerSetting()
    {
        return viewerSetting;
    }

    /**
     * Gets whether this message can be replied to.
     *
     * @return {@code true} if the message can be replied to; otherwise, {@code false}.
     */
    boolean getCanBeReplied()
    {
        return canBeReplied;
    }

    /**
     * Sets whether this message can be replied to.
     *
     * @param canBeReplied {@code true} if the message can be replied to; otherwise, {@code false}.
     */
    void setCanBeReplied(boolean canBeReplied)
    {
        this.canBeReplied = canBeReplied;
    }

    /**
     * Gets whether attachments can be included when replying to this message.
     *
     * @return {@code true} if attachments can be included when replying; otherwise, {@code false}.
     */
    boolean getAllowAttachmentsForReply()
    {
        return allowAttachmentsForReply;
    }

    private void setAllowAttachmentsForReply(boolean allowAttachmentsForReply)
    {
        this.allowAttachmentsForReply = allowAttachmentsForReply;
    }

    boolean getHasIncompleteTask()
    {
        return hasIncompleteTask;
    }

    void setHasIncompleteTask(boolean hasIncompleteTask)
    {
        this.hasIncompleteTask = hasIncompleteTask;
    }

    boolean getHasAttachments()
    {
        return hasAttachments;
    }

    private void setHasAttachments(boolean hasAttachments)
    {
        this.hasAttachments = hasAttachments;
    }

    NoReplyReason getNoReplyReason()
    {
        return noReplyReason;
    }

    private void setNoReplyReason(NoReplyReason noReplyReason)
    {
        this.noReplyReason = noReplyReason;
    }

    public String getUserWpr()
    {
        return userWpr;
    }

    /**
     * Gets the WPR assigned to the current patient.
     *
     * @return The WPR for the current patient.
     */
    public String getPatientWpr()
    {
        return patientWpr;
    }

    /**
     * Sets this message's attachments.
     *
     * @param newAttachments The attachments to set.
     */
    void setAttachments(List newAttachments)
    {
        // The list is cleared and refilled rather than reassigned, because the field is final.
        // References returned earlier by getAttachments see the new contents.
        attachments.clear();
        attachments.addAll(newAttachments);
    }

    /**
     * Gets the viewers of this message.
     *
     * @return A list of {@code MessageViewer} objects.
     */
    List getViewers()
    {
        // This returns the live backing list, not a copy, so changes made by the caller alter this
        // message.
        return viewers;
    }

    /**
     * Gets the tasks associated with this message.
     *
     * @return A list of {@code MessageTask} objects.
     */
    public List<MessageTask> getTasks()
    {
        return tasks;
    }

    /**
     * Gets the attachments associated with this message.
     *
     * @return A list of the {@code Attachment} objects associated with this message.
     */
    List<Attachment> getAttachments()
    {
        return attachments;
    }

    int getAttachmentCount()
    {
        return attachmentCount;
    }

    /**
     * Whether the message view offers to load this message's attachments.
     */
    boolean shouldShowAttachments()
    {
        return hasAttachments || attachmentCount > 0;
    }

    /**
     * Sets the name of the message.
     *
     * @param name The name to set.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Sets the message date.
     *
     * @param date The message date to set.
     */
    public void setDate(String date)
    {
        // The text is parsed with DateUtil.parseServerDate, so the date format is decided there.
        this.date = DateUtil.parseServerDate(date);
    }

    /**
     * Computes the hash code from the object ID.
     *
     * @return The hash code of this message.
     */
    @Override
    public int hashCode()
    {
        // The hash uses only objectId, which keeps it consistent with equals. A null objectId
        // hashes to 31.
        int result = 1;
        result = 31 * result + (objectId == null ? 0 : objectId.hashCode());
        return result;
    }

    /**
     * Sets the note associated with the message.
     *
     * @param note A string representing a notification about the message.
     */
    public void setNote(String note)
    {
        this.note = note;
    }

    /**
     * Sets the sender of the message.
     *
     * @param sender The sender to set.
     */
    public void setFromRecipient(MessageRecipient sender)
    {
        fromRecipient = sender;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof Message))
        {
            return false;
        }
        Message other = (Message) obj;
        if (objectId == null)
        {
            if (other.objectId != null)
            {
                return false;
            }
        }
        else if (!objectId.equals(other.objectId))
        {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order here is the read order in Message(Parcel). Both must change together.
        dest.writeString(objectId);
        dest.writeString(secondaryId);
        dest.writeParcelable(toRecipient, flags);
        dest.writeParcelable(fromRecipient, flags);
        dest.writeString(subject);
        dest.writeString(summary);
        dest.writeString(body);
        dest.writeString(htmlBody);
        // A null date is written as 0, and the constructor turns 0 back into null.
        long time = (date == null) ? 0 : date.getTime();
        dest.writeLong(time);
        // The position of each flag in this array is its identity on the reading side. Keep this
        // list in step with the bools indices in the constructor.
        dest.writeBooleanArray(new boolean[] { read, canBeReplied, allowAttachmentsForReply, hasIncompleteTask, hasAttachments, isDraft });
        dest.writeString(note);
        // 0 stands for null here. It matches no NoReplyReason constant, so it reads back as null
        // rather than as kNoReplyReasonUnspecified (-1).
        dest.writeInt(noReplyReason != null ? noReplyReason.getValue() : 0);
        dest.writeList(viewers);
        dest.writeList(tasks);
        dest.writeList(attachments);
        dest.writeInt((messageType != null) ? messageType.getValue() : 0);
        dest.writeString(name);
        dest.writeParcelable(organization, flags);
        dest.writeInt(attachmentCount);
        // viewerSetting and confidentialitySetting start as UNSPECIFIED and are dereferenced
        // without a null check. They must not be set to null.
        dest.writeInt(viewerSetting.getType());
        dest.writeInt(confidentialitySetting.getType());
        dest.writeString(userWpr);
        dest.writeString(patientWpr);

    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>()
    {
        @Override
        public Message createFromParcel(Parcel in)
        {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size)
        {
            return new Message[size];
        }
    };

    /**
     * XMLPullParser helper method to populate message from XML feed.
     *
     * @param parser    The {@code XmlPullParser} to parse.
     * @param namespace The name of the enclosing element to read within.
     * @throws IOException
     * @throws XmlPullParserException
     */
    @Override
    public void parseFromXml(XmlPullParser parser, String namespace) throws IOException, XmlPullParserException
    {
        // The loop consumes events until the parser leaves the element named by namespace. Nested
        // elements such as To, From and Attachment are handed to their own parsers, which advance
        // the parser past their contents.
        int event = parser.next();
        while (XmlUtils.isWithinElement(parser, event, namespace))
        {
            switch(event)
            {
            case XmlPullParser.START_TAG:
                // Tag names are lower-cased with Locale.US. This makes matching case-insensitive
                // and independent of the device locale; for example, a Turkish locale would
                // otherwise change how "I" is lower-cased.
                String localName = XmlUtils.getLocalName(parser).toLowerCase(Locale.US);
                switch(localName)
                {
                case "note":
                    setNote(parser.nextText());
                    break;
                case "body":
                    setBody(TextHelper.removeCarriageReturns(parser.nextText()));
                    break;
                case "date":
                    setDate(parser.nextText());
                    break;
                case "messagetype":
                    try
                    {
                        // An integer with no matching type gives null, as does a non-integer
                        // through the catch. Callers must handle a null messageType.
                        messageType = MessageType.getEnum(Integer.valueOf(parser.nextText()));
                    }
                    catch (NumberFormatException e)
                    {
                        // handle non-integer here
                        messageType = null;
                    }
                    break;
                case "name":
                    setName(parser.nextText());
                    break;
                case "objectid":
                    setObjectId(parser.nextText());
                    break;
                case "subject":
                    setSubject(parser.nextText());
                    break;
                case "htmlbody":
                    setHtmlBody(parser.nextText());
                    break;
                case "to":
                    MessageRecipient toPeer = new MessageRecipient();
                    // Parsing of the sub-element is delegated with its element name. The
                    // capitalisation must match what XmlUtils.isWithinElement compares against, so
                    // the names are kept as they appear in the feed.
                    toPeer.parseFromXml(parser, "To");
                    setToRecipient(toPeer);
                    break;
                case "from":
                    MessageRecipient fromPeer = new MessageRecipient();
                    fromPeer.parseFromXml(parser, "From");
                    setFromRecipient(fromPeer);
                    break;
                case "orginfo":
                    OrganizationInfo orgInfo = new OrganizationInfo();
                    orgInfo.parseFromXml(parser, "orgInfo");
                    // setOrganization also copies this organization onto the sender if one was
                    // parsed earlier. When the From element comes after orgInfo, the sender keeps
                    // its own organization.
                    setOrganization(orgInfo);
                    break;
                case "attachmentcount":
                    try
                    {
                        // A malformed count falls back to 0 instead of failing the whole message.
                        attachmentCount = Integer.valueOf(parser.nextText());
                    }
                    catch (NumberFormatException e)
                    {
                        attachmentCount = 0;
                    }
                    break;
                case "showviewerssetting":
                    // The text is read as a boolean and mapped to 1 for true and 0 for anything
                    // else, including empty or malformed text. That int is then converted to the
                    // setting.
                    viewerSetting = GetMessageViewersResponse.MessageViewerSetting.toMessageViewerSetting(Boolean.parseBoolean(parser.nextText()) ? 1 : 0);
                    break;
                case "confidentialmessagingsetting":
                    confidentialitySetting = GetMessageViewersResponse.ConfidentialitySetting.toConfidentialitySetting(Boolean.parseBoolean(parser.nextText()) ? 1 : 0);
                    break;
                case "canbereplied":
                    setCanBeReplied(Boolean.valueOf(parser.nextText()));
                    break;
                case "note_id":
                    try
                    {
                        // An integer id that matches no reason yields null here. The null check
                        // after the loop replaces it with kNoReplyReasonUnspecified.
                        setNoReplyReason(NoReplyReason.getEnum(Integer.valueOf(parser.nextText())));
                    }
                    catch (NumberFormatException e)
                    {
                        // handle non-integer here
                        setNoReplyReason(NoReplyReason.kNoReplyReasonUnspecified);
                    }
                    break;
                case "allowattachmentsforreply":
                    setAllowAttachmentsForReply(Boolean.valueOf(parser.nextText()));
                    break;
                case "messageviewer":
                    MessageViewer v = new MessageViewer();
                    v.parseFromXml(parser, "MessageViewer");
                    // Viewers, attachments and tasks are appended, not replaced. Parsing twice
                    // into the same instance duplicates entries.
                    viewers.add(v);
                    break;
                case "attachment":
                    Attachment attachment = new Attachment();
                    attachment.parseFromXml(parser, "Attachment");
                    attachments.add(attachment);
                    break;
                case "messagetask":
                    MessageTask mt = new MessageTask();
                    mt.parseXml(parser, "MessageTask");
                    tasks.add(mt);
                    break;
                case "hasattachments":
                    setHasAttachments(Boolean.valueOf(parser.nextText()));
                    break;
                case "hasincompletetask":
                    setHasIncompleteTask(Boolean.valueOf(parser.nextText()));
                    break;
                case "read":
                    setRead(Boolean.valueOf(parser.nextText()));
                    break;

                case "userwpr":
                    userWpr = parser.nextText();
                    break;
                case "patientwpr":
                    patientWpr = parser.nextText();
                    break;

                default:
                    break;
                }
                break;
            }

            event = parser.next();
        }

        // This guarantees that a parsed message never has a null noReplyReason, even when note_id
        // held an unknown integer.
        if(getNoReplyReason() == null)
        {
            setNoReplyReason(NoReplyReason.kNoReplyReasonUnspecified);
        }
    }

    /**
     * Sets the folder in which the message resides.
     *
     * @param folder The {@code MessageService.MessageFolder} in which the message resides.
     */
    void setFolder(MessageService.MessageFolder folder)
    {
        this.folder = folder;
    }

    /*
     * (non-Javadoc)
     * @see com.brivitra.patientengagement.core.images.IProviderImageDataSource#hasImageOnBlob()
     */
    @Override
    public boolean hasImageOnBlob()
    {
        // In the inbox the picture comes from the sender; in every other folder, including when
        // folder was never set, it comes from the recipient. The chosen recipient must be
        // non-null, or this throws.
        if (folder == MessageService.MessageFolder.INBOX)
        {
            return getFromRecipient().hasImageOnBlob();
        }
        else
        {
            return getToRecipient().hasImageOnBlob();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.brivitra.patientengagement.core.images.IProviderImageDataSource#getImageURL()
     */
    @Override
    public String getImageURL()
    {
        if (folder == MessageService.MessageFolder.INBOX)
        {
            return getFromRecipient().getImageURL();
        }
        else
        {
            return getToRecipient().getImageURL();
        }
    }

    /**
     * Sets the HTML-formatted body of the message.
     *
     * @param htmlBody A string representing the HTML-formatted body of a message.
     */
    public void setHtmlBody(String htmlBody)
    {
        this.htmlBody = htmlBody;
    }

    /**
     * Gets the HTML-formatted body of the message.
     *
     * @return A string representing the HTML-formatted body of a message.
     */
    public String getHtmlBody()
    {
        return htmlBody;
    }

    /**
     * Sets the object ID.
     *
     * @param objectId The object ID of the message.
     */
    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    /**
     * Whether the provider ID of the sender (inbox) or the recipient (other folders) is encrypted.
     */
    @Override
    public boolean isProviderIdEncrypted()
    {
        if (folder == MessageService.MessageFolder.INBOX)
        {
            return getFromRecipient().isProviderIdEncrypted();
        }
        else
        {
            return getToRecipient().isProviderIdEncrypted();
        }
    }

    /**
     * The provider ID of the sender (inbox) or the recipient (other folders).
     */
    @Override
    public String getProviderID()
    {
        if (folder == MessageService.MessageFolder.INBOX)
        {
            return getFromRecipient().getProviderID();
        }
        else
        {
            return getToRecipient().getProviderID();
        }
    }

    /**
     * Possible reasons for not being able to reply to a message.
     */
    public enum NoReplyReason
    {
        /**
         * A value is not set for this reason.
         */
        kNoReplyReasonUnspecified(-1),

        /**
         * The message cannot be replied to because it is a web message.
         */
        kNoReplyReasonWebMessage(87),

        /**
         * The message cannot be replied to because it was sent by an automated system.
         */
        kNoReplyReasonAutomatedMessage(88),

        /**
         * The message cannot be replied to because it has been marked "no reply".
         */
        kNoReplyReasonMarkedNoReply(89),

        /**
         * The message cannot be replied to because the reply functionality expired.
         */
        kNoReplyReasonExpired(90),

        /**
         * The message cannot be replied to because it comes from another deployment.
         */
        kNoReplyReasonCrossDeployment(91),

        /**
         * The message cannot be replied to because its encounter is closed.
         */
        kNoReplyReasonClosedEncounter(92),

        /**
         * The message cannot be replied to because of maintenance.
         */
        kNoReplyReasonMaintenance(93);


        private final int id;

        private NoReplyReason(int id)
        {
            this.id = id;
        }

        /**
         * Get the NoReplyReason instance by its int representation.
         *
         * @param id  The integer value of the NoReplyReason to return.
         *
         * @return  The NoReplyReason corresponding to the provided int identifier.
         */
        public static NoReplyReason getEnum(int id)
        {
            // This is a linear search over the constants; any unmatched id returns null instead of
            // throwing.
            for (NoReplyReason reason : NoReplyReason.values())
            {
                if (reason.getValue() == id)
                {
                    return reason;
                }
            }
            return null;
        }

        public int getValue()
        {
            return id;
        }
    }

    /**
     * Types of message.
     */
    public enum MessageType
    {
        /**
         * The int values are wire values shared with the server and the parcel, and they are not
         * contiguous (21, 23 and 24 are absent). Do not change or reuse them.
         */
        kMessageTypeReply(-1),
        kMessageTypeMedicalAdvice(11),
        kMessageTypeAppointmentRequest(12),
        kMessageTypeAppointmentCancel(13),
        kMessageTypeCustomerService(14),
        kMessageTypeHMSchedule(15),
        kMessageTypeMedsRenewal(16),
        kMessageTypeDemographicsUpdate(17),
        kMessageTypeReferralRequest(18),
        kMessageTypeCreditCardPayment(19),
        kMessageTypePreferencesUpdate(20),
        kMessageTypeHistoryQuestionnaire(22),
        kMessageTypeEvisit(25);

        private final int _value;
        MessageType(int value)
        {
            _value = value;
        }

        /**
         * Get the MessageType instance by its int representation.
         *
         * @param value  The integer value of the MessageType to return.
         *
         * @return  The MessageType corresponding to the provided int identifier.
         */
        public static MessageType getEnum(int value)
        {
            // An unmatched value returns null. That includes 0, which writeToParcel uses for a
            // null type.
            for (MessageType type : MessageType.values())
            {
                if (type.getValue() == value)
                {
                    return type;
                }
            }
            return null;
        }

        public int getValue()
        {
            return _value;
        }
    }
}
