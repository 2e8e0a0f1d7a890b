/*
 * Holds one page of flowsheet readings returned by the server, filled either by parseFromXml from
 * an XML pull parser or from a Parcel. Parsing walks the children of the given element and routes
 * each known tag to a list or a setter, while writeToParcel and the Parcel constructor carry the
 * same fields in one fixed order. Callers read the success flag, the readings, whether more data
 * exists and the next end instant through package-private getters.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class representing a flowsheet readings response from the server.
 */
public class GetReadingsResponse implements IParcelable {
   
    private final List<String> dates = new ArrayList<>();
    
    private boolean succeeded;
    private boolean hasMoreData;
   
    private final List<String> instants = new ArrayList<>();
    private final List<FlowsheetReading> readings;
    /**
     * Stays null when the response has no nextendinstant element or its text is blank.
     */
    private Date nextEndInstant;

    public GetReadingsResponse(){
        readings = new ArrayList<>();
    }

    public static final Parcelable.Creator<GetReadingsResponse> CREATOR = new Parcelable.Creator<GetReadingsResponse>() {
        @Override
        public GetReadingsResponse createFromParcel(Parcel in) {
            return new GetReadingsResponse(in);
        }

        @Override
        public GetReadingsResponse[] newArray(int size) {
            return new GetReadingsResponse[size];
        }
    };

    public GetReadingsResponse(Parcel in){
        // Readings parsed from XML go into an ArrayList, while a restored instance uses a
        // LinkedList. Both are filled in place because the field is final.
        readings = new LinkedList<>();
        // The read order must match writeToParcel exactly: dates, the two flags, instants, a
        // presence flag and the end instant as epoch millis, then readings.
        in.readList(dates, String.class.getClassLoader());
        // Parcel.readBooleanArray needs an array of the written length, which is two here, in the
        // order succeeded then hasMoreData.
        boolean results[] = new boolean[2];
        in.readBooleanArray(results);
        succeeded = results[0];
        hasMoreData = results[1];
        in.readList(instants, String.class.getClassLoader());
        nextEndInstant = in.readInt() != 0 ? new Date(in.readLong()) : null;
        in.readList(readings, FlowsheetReading.class.getClassLoader());
    }

    private void setNextEndInstant(Date nextEndInstant){
        this.nextEndInstant = nextEndInstant;
    }
    /**
     * Replaces the contents rather than the list, since the field is final. If the XML held two
     * readings elements, only the last set remains.
     */
    private void setReadings(List<FlowsheetReading> readings){
        this.readings.clear();
        this.readings.addAll(readings);
    }
    private void setHasMoreData(boolean hasMoreData){
        this.hasMoreData = hasMoreData;
    }

    private void setSucceeded(boolean succeeded){
        this.succeeded = succeeded;
    }

    @Override
    public void parseFromXml(XmlPullParser xpp, String tagName) throws IOException, XmlPullParserException {

        int next;
        // Reads tokens until XmlUtils reports that the parser has left tagName. Only start tags
        // are acted on, and unknown child names are passed over.
        do {
            next = xpp.next();
            if (next == XmlPullParser.START_TAG) {
                // The cases below are written in lowercase to match the local name after
                // normalization.
                String name = TextHelper.normalizeString(XmlUtils.getLocalName(xpp));
                switch (name) {
                    case "status":
                        // Any status other than SUCCESS, in any letter case, leaves succeeded
                        // false.
                        setSucceeded("SUCCESS".equalsIgnoreCase(xpp.nextText()));
                        break;
                    case "dates":
                        XmlUtils.readStringElements(xpp, next, dates, "Dates");
                        break;
                    case "instants":
                        XmlUtils.readStringElements(xpp, next, instants, "Instants");
                        break;
                    case "readings":
                        setReadings(XmlUtils.parseFromParser(xpp, "FlowsheetReading", "Readings", FlowsheetReading.class).getItems());
                        break;
                    case "hasmoredata":
                        // Boolean.valueOf gives true only for the text true in any letter case,
                        // and empty or other text gives false.
                        setHasMoreData(Boolean.valueOf(xpp.nextText()));
                        break;
                    case "nextendinstant":
                        String nextEndText = xpp.nextText();
                        // A blank value keeps the current instant, which is null by default,
                        // instead of parsing it.
                        if (!StringUtils.isBlank(nextEndText)) {
                            setNextEndInstant(DateUtil.parseServerDate(nextEndText));
                        }
                        break;
                }
            }
        } while( XmlUtils.isWithinElement(xpp, next, tagName) );
    }

    Date getNextEndInstant() {
        return nextEndInstant;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    List<FlowsheetReading> getReadings() {
        return readings;
    }
    
    boolean getHasMoreData() {
        return hasMoreData;
    }
    
    boolean isSucceeded() {
        return succeeded;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(dates);
        dest.writeBooleanArray(new boolean[]{succeeded, hasMoreData});
        dest.writeList(instants);
        // nextEndInstant may be null; a presence flag precedes its epoch millis.
        dest.writeInt(nextEndInstant != null ? 1 : 0);
        if (nextEndInstant != null) {
            dest.writeLong(nextEndInstant.getTime());
        }
        dest.writeList(readings);
    }
}
