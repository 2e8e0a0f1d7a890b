/*
 * Holds one goal parsed from XML: id, type, title, structured title info, compliance type,
 * readings and notes. It can also be written to and restored from an Android Parcel. parseFromXml
 * fills fields from child elements, handing Readings to Reading parsing and TitleInfo to TitleInfo
 * parsing. getDescription then builds a localized sentence from the TitleInfo pattern, item and
 * targets, falling back to the goal type's name or the plain title. GoalType and ComplianceType
 * map to and from integer codes, used in both XML and Parcel, and unknown codes fall back to
 * GENERAL and CUSTOM.
 */
package epic.mychart.android.library.clinical;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a Goal.
 */

public class Goal implements IParcelable {
    private String goalId;
    private String title;
    /**
     * Returns null until a TitleInfo element has been parsed or a non-null one restored from a
     * Parcel; the no-arg constructor leaves it unset.
     */
    public TitleInfo getTitleInfo() {
        return titleInfo;
    }

    /**
     * Requires a non-null TitleInfo with a non-null pattern, since a switch on a null String
     * throws NullPointerException. The subject is the TitleInfo item, or the goal type's localized
     * name when the item is null or empty.
     */
    public String getDescription(Context context) {
        String item = getTitleInfo().getItem();
        if (StringUtils.isNullOrEmpty(item)) {
            item = getGoalType().getName(context);
        }

        String description;
        // The pattern picks both the string resource and which targets fill it. Upper-bound
        // patterns (lt, lte) use target2, single-value patterns (eq, gt, gte, neq) use target1,
        // and range patterns use target1 then target2.
        switch (getTitleInfo().getPattern()) {
            case "lt":
                // For example, pattern "lt" with item "Weight" and target2 "180" formats
                // wp_goal_lt with "Weight" and "180"; target1 is ignored here.
                description = StringUtils.getStringBidi(context, R.string.wp_goal_lt, item, getTitleInfo().getTarget2());
                break;
            case "lte":
                description = StringUtils.getStringBidi(context, R.string.wp_goal_lte, item, getTitleInfo().getTarget2());
                break;
            case "eq":
                description = StringUtils.getStringBidi(context, R.string.wp_goal_eq, item, getTitleInfo().getTarget1());
                break;
            case "gt":
                description = StringUtils.getStringBidi(context, R.string.wp_goal_gt, item, getTitleInfo().getTarget1());
                break;
            case "gte":
                description = StringUtils.getStringBidi(context, R.string.wp_goal_gte, item, getTitleInfo().getTarget1());
                break;
            case "neq":
                description = StringUtils.getStringBidi(context, R.string.wp_goal_neq, item, getTitleInfo().getTarget1());
                break;
            case "gtlte":
                // The range patterns pass the lower target first and the upper second, e.g.
                // "gtlte" with targets 5 and 10 fills wp_goal_gtlte with item, 5, 10.
                description = StringUtils.getStringBidi(context, R.string.wp_goal_gtlte, item, getTitleInfo().getTarget1(), getTitleInfo().getTarget2());
                break;
            case "gtlt":
                description = StringUtils.getStringBidi(context, R.string.wp_goal_gtlt, item, getTitleInfo().getTarget1(), getTitleInfo().getTarget2());
                break;
            case "gtelte":
                description = StringUtils.getStringBidi(context, R.string.wp_goal_gtelte, item, getTitleInfo().getTarget1(), getTitleInfo().getTarget2());
                break;
            case "gtelt":
                description = StringUtils.getStringBidi(context, R.string.wp_goal_gtelt, item, getTitleInfo().getTarget1(), getTitleInfo().getTarget2());
                break;
            default:
                // Any pattern outside the ten known codes, including an empty one, falls back to
                // the raw title text.
                description = getTitle();
                break;
        }
        return description;
    }

    private TitleInfo titleInfo;
    /**
     * Defaults to CUSTOM and is replaced only by a non-blank compliancetype element or a Parcel
     * read.
     */
    private Goal.ComplianceType complianceType;

    public List getReadings() {
        // Returns the internal list itself, so changes made by the caller show up in this Goal and
        // a later parse replaces what the caller sees.
        return readings;
    }

    /**
     * Both lists are final and are cleared then refilled in place during parsing. readings holds
     * Reading objects and notes holds Strings, matching how they are parceled.
     */
    private final List readings;
    private final List notes;
    /**
     * Defaults to GENERAL; parsing changes it only when the goaltype element has non-blank text.
     */
    private Goal.GoalType goalType;

    /**
     * Each constant carries the integer code used in the goaltype XML element and in the Parcel,
     * plus its own localized display name.
     */
    public enum GoalType {
        DIET(1) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_diet);
            }
        },
        EXERCISE(2) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_exercise);
            }
        },
        WEIGHT(3) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_weight);
            }
        },
        BLOOD_PRESSURE(4) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_bloodpressure);
            }
        },
        RESULT_COMPONENT(5) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_resultcomponent);
            }
        },
        PATIENT_STATED(6) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_patientstated);
            }
        },
        CONTINGENCY(7) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_contingency);
            }
        },
        GENERAL(8) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_general);
            }
        };

        public abstract String getName(Context context);

        /**
         * The integer code; writeToParcel writes it and toGoalType maps it back.
         */
        final int _value;

        GoalType(int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Linear search over the constants by code; a code with no match, e.g. 42, yields GENERAL
         * rather than null or an exception.
         */
        public static GoalType toGoalType(int value) {
            for (GoalType type : GoalType.values())  {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return GENERAL;
        }
    }

    /**
     * Gives every field a usable default except titleInfo, which stays null until parsed.
     */
    public Goal(){
        goalId = "";
        goalType = GoalType.GENERAL;
        readings = new ArrayList();
        title = "";
        complianceType = ComplianceType.CUSTOM;
        notes = new ArrayList();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, type code, readings, title,
     * titleInfo, compliance code, notes. Any reordering on one side corrupts every later field.
     */
    public Goal(Parcel in) {
        goalId = in.readString();
        goalType = GoalType.toGoalType(in.readInt());
        readings = new ArrayList();
        // The Reading class loader lets the Parcel recreate the Reading items written by
        // writeList.
        in.readList(readings, Reading.class.getClassLoader());
        title = in.readString();
        titleInfo = in.readParcelable(TitleInfo.class.getClassLoader());
        complianceType = ComplianceType.toComplianceType(in.readInt());
        notes = new ArrayList();
        in.readStringList(notes);
    }



    public ComplianceType getComplianceType(){
        return complianceType;
    }

    public String getTitle(){
        return title;
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String pullElementName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, pullElementName)) {
            String name = "";
            if(eventType == XmlPullParser.START_TAG) {
                name = StringUtils.toLowerCaseOrEmpty(XmlUtils.getLocalName(parser));
                switch (name) {
                    case "goalid":
                        goalId = parser.nextText();
                        break;
                    case "goaltype":
                        String sgoaltype = parser.nextText().trim();
                        if(!StringUtils.isNullOrEmpty(sgoaltype)) {
                            // Blank text keeps the current type. Non-numeric text makes
                            // Integer.valueOf throw NumberFormatException out of the parse, and an
                            // unknown number maps to GENERAL.
                            this.goalType = GoalType.toGoalType(Integer.valueOf(sgoaltype));
                        }
                        break;
                    case "readings":
                        // Clearing first keeps a second parse from appending to readings already
                        // held.
                        readings.clear();
                        // Consumes Reading children until the Readings element closes, so the
                        // outer loop resumes at the next sibling.
                        readings.addAll(XmlUtils.parseFromParser(parser, "Reading", "Readings", Reading.class).getItems());
                        break;
                    case "title":
                        title = parser.nextText();
                        break;
                    case "compliancetype":
                        String sComplianceType = parser.nextText().trim();
                        if(!StringUtils.isNullOrEmpty(sComplianceType)) {
                            this.complianceType = ComplianceType.toComplianceType(Integer.valueOf(sComplianceType));
                        }
                        break;
                    case "notes":
                        notes.clear();
                        // Collects the text of the Notes children into the notes list, stopping at
                        // the end of Notes.
                        XmlUtils.readStringElements(parser, eventType, notes, "Notes");
                        break;
                    case "titleinfo":
                        // A fresh TitleInfo replaces any earlier one and reads up to the end of
                        // the TitleInfo element.
                        TitleInfo info = new TitleInfo();
                        info.parseFromXml(parser, "TitleInfo");
                        titleInfo = info;
                }
            }

            eventType = parser.next();
        }
    }

    /**
     * Codes 1, 2, 3 and 99; 99 is the default and the fallback for unknown codes.
     */
    public enum ComplianceType {
        NUMERIC(1), TRACK(2), IMPROVE(3), CUSTOM(99);

        final int _value;

        ComplianceType(int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Linear search by code; for example, 3 gives IMPROVE while 4 gives CUSTOM.
         */
        public static ComplianceType toComplianceType(int value) {
            for (ComplianceType type : ComplianceType.values())  {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return CUSTOM;
        }
    }

    public GoalType getGoalType(){
        return goalType;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. The enums are stored as their integer
        // codes, not their names.
        dest.writeString(goalId);
        dest.writeInt(goalType.getValue());
        dest.writeList(readings);
        dest.writeString(title);
        // writeParcelable accepts a null titleInfo, and the Parcel constructor then reads it back
        // as null.
        dest.writeParcelable(titleInfo, flags);
        dest.writeInt(complianceType.getValue());
        dest.writeStringList(notes);
    }

    /**
     * Used by Android to rebuild Goal instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<Goal> CREATOR = new Parcelable.Creator<Goal>() {

        @Override
        public Goal createFromParcel(Parcel source) {
            return new Goal(source);
        }

        @Override
        public Goal[] newArray(int size) {
            return new Goal[size];
        }
    };
}
