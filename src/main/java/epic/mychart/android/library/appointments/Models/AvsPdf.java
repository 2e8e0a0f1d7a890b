// One after-visit summary PDF of a past visit: the ticket to fetch its blob, and the bytes once loaded.
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AvsPdf implements IParcelable {

    private String blobResourceTicket;
    private byte[] data;
    /** Set once a fetch was started, so a failed fetch is not tried again. */
    private boolean requested;

    public AvsPdf() {
    }

    public AvsPdf(Parcel in) {
        blobResourceTicket = in.readString();
        data = in.createByteArray();
        requested = in.readInt() != 0;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int event = xpp.next();
        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG
                    && XmlUtils.getLocalName(xpp).toLowerCase(Locale.US).equals("blobresourceticket")) {
                blobResourceTicket = xpp.nextText();
            }
            event = xpp.next();
        }
    }

    public String getBlobResourceTicket() {
        return blobResourceTicket;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void markRequested() {
        requested = true;
    }

    /** A PDF whose fetch was started and that still has no bytes is skipped. */
    public boolean isPdfSkipped() {
        return requested && (data == null || data.length == 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(blobResourceTicket);
        dest.writeByteArray(data);
        dest.writeInt(requested ? 1 : 0);
    }

    public static final Parcelable.Creator<AvsPdf> CREATOR = new Parcelable.Creator<AvsPdf>() {
        @Override
        public AvsPdf createFromParcel(Parcel in) {
            return new AvsPdf(in);
        }

        @Override
        public AvsPdf[] newArray(int size) {
            return new AvsPdf[size];
        }
    };
}
