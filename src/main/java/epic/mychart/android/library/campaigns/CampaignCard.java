package epic.mychart.android.library.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a campaign card, which can be either dismissed, scheduled from, or linked to. It can also have several buttons to perform these actions.
 */
public class CampaignCard implements IParcelable, ICacheableImageDataSource {
    private String title = "";
    private String text = "";
    private String imageUrl = "";
    private String campaignId = "";
    /**
     * Each element is a CampaignButton; callers cast without checking.
     */
    private List buttons = new ArrayList();

    /**
     * The date and time that the user last clicked on the action link.
     */
    private Date actionLinkLastClickedDate;
    private boolean wasRequested;
    private boolean wasScheduled;

    public static final Parcelable.Creator<CampaignCard> CREATOR = new Parcelable.Creator<CampaignCard>() {
        @Override
        public CampaignCard createFromParcel(Parcel source) {
            return new CampaignCard(source);
        }

        @Override
        public CampaignCard[] newArray(int size) {
            return new CampaignCard[size];
        }
    };

    public CampaignCard() {
    }

    private void setCampaignId(String id) {
        campaignId = id;
    }

    private void setImageUrl(String url) {
        imageUrl = url;
    }

    private void setText(String text) {
        this.text = text;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    public CampaignCard(Parcel in) {
        title = in.readString();
        text = in.readString();
        imageUrl = in.readString();
        campaignId = in.readString();
        // Appends to the already-initialised list, so the order of fields in the parcel decides
        // what ends up in buttons.
        in.readList(buttons, CampaignButton.class.getClassLoader());
        // Array slot 0 holds wasScheduled and slot 1 holds wasRequested, the same order used in
        // writeToParcel.
        boolean[] bools = new boolean[2];
        in.readBooleanArray(bools);
        wasScheduled = bools[0];
        wasRequested = bools[1];
        long dateTime = in.readLong();
        // Only positive times restore a date. The -1 written for null, and an epoch of 0, both
        // leave the field null.
        if (dateTime > 0) {
            actionLinkLastClickedDate = new Date(dateTime);
        }
    }

    @Override
    public void parseXml(XmlPullParser parser, String context) throws IOException, XmlPullParserException {
        for (int eventType = parser.next(); XmlUtils.isWithinElement(parser, eventType, context); eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                switch (TextHelper.normalizeString(XmlUtils.getLocalName(parser))) {
                    case "text":
                        setText(parser.nextText());
                        break;
                    case "campaignid":
                        setCampaignId(parser.nextText());
                        break;
                    case "imageurl":
                        setImageUrl(parser.nextText());
                        break;
                    case "wasrequested":
                        setWasRequested(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "title":
                        setTitle(parser.nextText());
                        break;
                    case "buttons":
                        // Cleared first so a repeated Buttons element replaces the list instead of
                        // adding to it.
                        buttons.clear();
                        AlertCollection campaignButtons = XmlUtils.parseFromParser(parser, "CampaignButton", "Buttons", CampaignButton.class);
                        if (campaignButtons != null) {
                            buttons.addAll(campaignButtons.getItems());
                        }
                        break;
                    case "wasscheduled":
                        setWasScheduled(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "actionlinklastclickeddate":
                        setActionLinkLastClickedDate(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601));
                        break;
                }
            }
        }
    }

    public String getText() {
        return text;
    }

    /**
     * Returns the first button whose info type is not NONE. A button with a null info type also
     * qualifies.
     */
    public CampaignButton getInfoButton() {
        for (Object cButton : getButtons()) {
            CampaignButton button = (CampaignButton) cButton;
            if (button.getInfoType() != CampaignButton.InfoButtonType.NONE) {
                return button;
            }
        }
        return null; //There was no info button found
    }

    /**
     * Returns the first button whose action type is neither NONE nor null.
     */
    public CampaignButton getActionButton() {
        for (Object cButton : getButtons()) {
            CampaignButton button = (CampaignButton) cButton;
            if (button.getActionType() != null && button.getActionType() != CampaignButton.ActionButtonType.NONE) {
                return button;
            }
        }
        return null; //There was no action button found
    }

    public String getTitle() {
        return title;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public List getButtons() {
        return buttons;
    }

    @Override
    public String getImageURL() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(imageUrl);
        dest.writeString(campaignId);
        dest.writeList(buttons);

        boolean[] bools = new boolean[2];
        bools[0] = wasScheduled;
        bools[1] = wasRequested;
        dest.writeBooleanArray(bools);

        // Stored as epoch milliseconds so the date fits in one long.
        dest.writeLong(actionLinkLastClickedDate == null ? -1 : actionLinkLastClickedDate.getTime()); //writes -1 if there isn't a date yet, which will signal a null to be set in the reading parcelable method
    }

    /**
     * Determines whether the campaign's hyperlink action has already been clicked.
     * @return True if the action button is a hyperlink and a last-clicked date is set, {@code false} otherwise.
     */
    public boolean isHyperlinkEnabled() {
        CampaignButton button = getActionButton();
        if (button == null) {
            return false;
        }

        // Only hyperlink actions count. For them, the result is true exactly when a last-clicked
        // date exists.
        switch (button.getActionType()) {
            case HYPERLINK:
                return (getActionLinkLastClickedDate() != null);
            default:
                return false;
        }
    }

    /**
     * Determines whether a scheduling campaign card has been requested or scheduled.
     *
     * @return True if the action button is for scheduling and the campaign was requested or scheduled, False otherwise.
     */
    public boolean canSchedule() {
        CampaignButton button = getActionButton();
        if (button == null) {
            return false;
        }

        // Only scheduling actions count. Either flag being set is enough to return true.
        switch (button.getActionType()) {
            case SCHEDULING:
                return getWasRequested() || getWasScheduled();
            default:
                return false;
        }
    }

    /**
     * The date that the user clicked the action link for the campaign.
     */
    public Date getActionLinkLastClickedDate() {
        return actionLinkLastClickedDate;
    }

    public void setActionLinkLastClickedDate(Date actionLinkLastClickedDate) {
        this.actionLinkLastClickedDate = actionLinkLastClickedDate;
    }

    public boolean getWasScheduled() {
        return wasScheduled;
    }

    public void setWasScheduled(boolean wasScheduled) {
        this.wasScheduled = wasScheduled;
    }

    public boolean getWasRequested() {
        return wasRequested;
    }

    public void setWasRequested(boolean wasRequested) {
        this.wasRequested = wasRequested;
    }
}
