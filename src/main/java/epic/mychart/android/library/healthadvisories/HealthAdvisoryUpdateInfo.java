/*
 * Holds an advisory's update state: whether it may be marked complete, whether an update is
 * pending, and its earliest completion and entered dates. parseXml fills it from the child tags of
 * one XML element. writeToParcel and the Parcel constructor carry it between components using one
 * shared field order.
 */
package epic.mychart.android.library.healthadvisories;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The UpdateInfo element will show the status of the update and whether or not to display the mark as complete
 */
public class HealthAdvisoryUpdateInfo implements IParcelable {
    private boolean canMarkAsComplete;
    private Date earliestCompletionDate;
    private Date enteredDate;
    private boolean updatePending;

    HealthAdvisoryUpdateInfo() { }

    HealthAdvisoryUpdateInfo(Parcel in){
        // Reads the two flags packed by writeToParcel as canMarkAsComplete then updatePending. The
        // array length must match what was written, and the two dates must then be read in the
        // order they were written.
        boolean[] array = new boolean[2];
        in.readBooleanArray(array);
        canMarkAsComplete = array[0];
        earliestCompletionDate = readDate(in);
        enteredDate = readDate(in);
        updatePending = array[1];
    }

    @Override
    public void parseXml(XmlPullParser xmlParser, String parentName) throws IOException, XmlPullParserException
    {
        String tag;
        int event = xmlParser.next();
        // Loops until the parent element closes. Unknown tags are skipped, and a missing tag
        // leaves its field false or null.
        while(XmlUtils.isWithinElement(xmlParser, event, parentName)){
            if(event == XmlPullParser.START_TAG){
                tag = XmlUtils.getLocalName(xmlParser);
                switch (tag){
                    case "CanMarkAsComplete":
                        // Boolean.valueOf yields true only for the text true in any letter case;
                        // any other text gives false.
                        canMarkAsComplete = Boolean.valueOf(xmlParser.nextText());
                        break;
                    case "IsUpdatePending":
                        updatePending = Boolean.valueOf(xmlParser.nextText());
                        break;
                    case "EarliestCompletionDateISO":
                        // Both dates use the SERVER_DATE format.
                        earliestCompletionDate = DateUtil.parseDate(xmlParser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                        break;
                    case "EnteredDateISO":
                        enteredDate = DateUtil.parseDate(xmlParser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                        break;
                }
            }
            event = xmlParser.next();
        }
    }

    public boolean getCanMarkAsComplete(){
        return canMarkAsComplete;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Date getEnteredDate() {
        return enteredDate;
    }

    public boolean isUpdatePending() {
        return updatePending;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        boolean[] array = new boolean[2];
        array[0] = canMarkAsComplete;
        array[1] = updatePending;
        dest.writeBooleanArray(array);
        // -1 stands for a null date, and readDate turns -1 back into null.
        dest.writeLong(earliestCompletionDate == null ? -1 : earliestCompletionDate.getTime());
        dest.writeLong(enteredDate == null ? -1 : enteredDate.getTime());
    }

    public static final Parcelable.Creator<HealthAdvisoryUpdateInfo> CREATOR = new Parcelable.Creator<HealthAdvisoryUpdateInfo>() {
        public HealthAdvisoryUpdateInfo createFromParcel(Parcel in) {
            return new HealthAdvisoryUpdateInfo(in);
        }

        public HealthAdvisoryUpdateInfo[] newArray(int size) {
            return new HealthAdvisoryUpdateInfo[size];
        }
    };

    private Date readDate(Parcel in){
        long date = in.readLong();
        if (date != -1){
            return new Date(date);
        }
        return null;
    }
}
