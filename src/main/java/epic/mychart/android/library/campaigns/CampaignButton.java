/*
 * Holds the data for one campaign card button and moves it between three forms: server XML, a
 * Parcel, and the getters the card code reads. parseXml fills the private setters from child
 * elements of the enclosing element. The Parcel constructor and writeToParcel copy the same eight
 * fields in the same order. The two enums map the integer codes used in both XML and Parcel to
 * typed values. The scheduling reason can come from a text field or a numeric ID, and
 * getSchedulingReasonForVisit decides which one wins.
 */
package epic.mychart.android.library.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains the information that is required to display a button within a campaign card.
 */
public class CampaignButton implements IParcelable {
    private String label = "";
    private String tooltip = "";
    private String destinationUrl = "";
    /**
     * Stays null until parsed; an integer code with no matching constant also leaves it null,
     * while a non-numeric code sets NONE.
     */
    private ActionButtonType actionType;
    private InfoButtonType infoType;
    /**
     * -1 marks that no numeric reason was given; getSchedulingReasonForVisit tests for it.
     */
    private int reasonForVisitId = -1;
    private String schedulingWorkflow = "";
    private String campaignSchedulingReasonForVisit = "";

    public enum InfoButtonType {
        NONE(0),
        HYPERLINK(1),
        POPUP(2);

        private int _value;

        InfoButtonType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Linear search over the constants; a code with no match, such as 3, returns null rather
         * than NONE.
         */
        public static InfoButtonType toInfoButtonType(int value) {
            for (InfoButtonType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum ActionButtonType {
        NONE(0),
        HYPERLINK(1),
        SCHEDULING(2);

        private int _value;

        ActionButtonType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Returns null for an unknown code, not NONE.
         */
        public static ActionButtonType toActionButtonType(int value) {
            for (ActionButtonType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public CampaignButton() {
    }

    private void setReasonForVisitId(int id) {
        reasonForVisitId = id;
    }

    private void setActionType(ActionButtonType type) {
        actionType = type;
    }

    private void setInfoType(InfoButtonType type) {
        infoType = type;
    }

    private void setSchedulingReasonForVisit(String reasonForVisit) {
        campaignSchedulingReasonForVisit = reasonForVisit;
    }

    private void setDestinationUrl(String url) {
        destinationUrl = url;
    }

    private void setLabel(String toSet) {
        label = toSet;
    }

    private void setSchedulingWorkflow(String workflow) { schedulingWorkflow = workflow; }

    private void setTooltip(String toSet) {
        tooltip = toSet;
    }

    /**
     * Rebuilds buttons from a Parcel through the Parcel constructor, as the Parcelable contract
     * requires of a public static CREATOR field.
     */
    public static final Parcelable.Creator<CampaignButton> CREATOR = new Parcelable.Creator<CampaignButton>() {
        @Override
        public CampaignButton createFromParcel(Parcel source) {
            return new CampaignButton(source);
        }

        @Override
        public CampaignButton[] newArray(int size) {
            return new CampaignButton[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later value. A null enum is written as 0, so it comes back as NONE, not null.
     */
    public CampaignButton(Parcel in) {
        label = in.readString();
        tooltip = in.readString();
        destinationUrl = in.readString();
        actionType = ActionButtonType.toActionButtonType(in.readInt());
        infoType = InfoButtonType.toInfoButtonType(in.readInt());
        reasonForVisitId = in.readInt();
        schedulingWorkflow = in.readString();
        campaignSchedulingReasonForVisit = in.readString();
    }

    @Override
    public void parseXml(XmlPullParser parser, String context) throws IOException, XmlPullParserException {
        // Walks events until the parser leaves the element named by context; each tag name is
        // normalized and compared against lowercase keys, and unknown tags are skipped.
        for (int eventType = parser.next(); XmlUtils.isWithinElement(parser, eventType, context); eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                switch (TextHelper.normalizeString(XmlUtils.getLocalName(parser))) {
                    case "label":
                        setLabel(parser.nextText());
                        break;
                    case "tooltip":
                        setTooltip(parser.nextText());
                        break;
                    case "destinationurl":
                        setDestinationUrl(parser.nextText());
                        break;
                    case "actiontype":
                        // Non-numeric text falls into the catch and becomes NONE, but a numeric
                        // code with no constant, such as 7, yields null.
                        try {
                            setActionType(ActionButtonType.toActionButtonType(Integer.valueOf(parser.nextText())));
                        } catch (NumberFormatException e) {
                            setActionType(ActionButtonType.NONE);
                        }
                        break;
                    case "infotype":
                        // Same fallback rules as actiontype: NONE for non-numeric text, null for
                        // an unmatched number.
                        try {
                            setInfoType(InfoButtonType.toInfoButtonType(Integer.valueOf(parser.nextText())));
                        } catch (NumberFormatException e) {
                            setInfoType(InfoButtonType.NONE);
                        }
                        break;
                    case "schedulingreasonforvisit":
                        // an empty value leaves the ID at -1
                        String reason = parser.nextText();
                        if (!TextHelper.isEmpty(reason)) {
                            setReasonForVisitId(Integer.parseInt(reason));
                        }
                        break;
                    case "schedulingworkflow":
                        setSchedulingWorkflow(parser.nextText());
                        break;
                    case "campaignschedulingreasonforvisit":
                        setSchedulingReasonForVisit(parser.nextText());
                        break;
                }
            }
        }
    }

    public String getLabel() {
        return label;
    }

    public InfoButtonType getInfoType() {
        return infoType;
    }

    public ActionButtonType getActionType() {
        return actionType;
    }

    public String getDestinationUrl() {
        return destinationUrl;
    }

    public String getSchedulingWorkflow() {
        return schedulingWorkflow;
    }

    /**
     * The text reason takes priority over the numeric ID. For example, with no text and ID 42 it
     * returns "42"; with text set it returns the text whatever the ID; with neither it returns an
     * empty string.
     */
    public String getSchedulingReasonForVisit() {
        if (!TextHelper.isEmpty(campaignSchedulingReasonForVisit)) {
            return campaignSchedulingReasonForVisit;
        } else if (reasonForVisitId != -1) {
            return String.valueOf(reasonForVisitId);
        } else {
            return "";
        }
    }

    /**
     * 0 reports no special contents such as file descriptors in the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(tooltip);
        dest.writeString(destinationUrl);
        // Null enums are written as 0, the NONE code, because a Parcel int cannot hold null.
        dest.writeInt(actionType == null ? 0 : actionType.getValue());
        dest.writeInt(infoType == null ? 0 : infoType.getValue());
        dest.writeInt(reasonForVisitId);
        dest.writeString(schedulingWorkflow);
        dest.writeString(campaignSchedulingReasonForVisit);
    }
}
