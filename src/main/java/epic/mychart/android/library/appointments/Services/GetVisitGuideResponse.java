/*
 * Holds a visit guide file: its bytes, a FileStatus, and a blob resource ticket string. parseXml
 * fills them from child elements matched case-insensitively and decodes the data text with
 * ActivityUtils.decodeBase64. The Parcel round trip carries only the bytes and the status.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Container class for the parsed visit guide data
 */
public class GetVisitGuideResponse implements IParcelable {
    private byte[] data;
    private FileStatus fileStatus;
    private String blobResourceTicket;

    /**
     * Maps the integer status in the XML and in a parcel to a constant, by the stored value rather
     * than the ordinal.
     */
    public enum FileStatus {
        FAILED(0),
        SUCCESS(1),
        INPROGRESS(2),
        INVALID(3);

        private int _value;

        FileStatus(int value) {
            _value = value;
        }

        /**
         * Example: 2 gives INPROGRESS and 3 gives INVALID, while any value without a constant,
         * such as 5 or -1, gives FAILED.
         */
        public static FileStatus toFileStatus(int value) {
            for (FileStatus fileStatus : FileStatus.values()) {
                if (value == fileStatus.getIntValue()) {
                    return fileStatus;
                }
            }
            //default return value in case of failure
            return FAILED;
        }

        int getIntValue() {
            return _value;
        }
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int event = xpp.next();

        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                String localName = XmlUtils.getLocalName(xpp);
                if (localName.equalsIgnoreCase("filestatus")) {
                    // Integer.valueOf throws NumberFormatException for non-numeric text, and the
                    // exception leaves parseXml. When no filestatus element appears, fileStatus
                    // stays null.
                    fileStatus = FileStatus.toFileStatus(Integer.valueOf(xpp.nextText()));
                } else if (localName.equalsIgnoreCase("data")) {
                    // nextText returns the element's text and leaves the parser on its end tag, so
                    // the following next() moves past this element.
                    data = ActivityUtils.decodeBase64(xpp.nextText());
                } else if (localName.equalsIgnoreCase("blobresourceticket")) {
                    blobResourceTicket = xpp.nextText();
                }
            }
            event = xpp.next();
        }
    }

    public String getBlobResourceTicket() {
        return blobResourceTicket;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public byte[] getData() {
        return data;
    }

    public FileStatus getFileStatus() {
        return fileStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The length is written before the bytes; the constructor sizes its array from it, and a
        // null data is written as length -1. A null fileStatus throws here. blobResourceTicket is
        // not parcelled, so it comes back null.
        if (data == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(data.length);
            dest.writeByteArray(data);
        }
        dest.writeInt(fileStatus.getIntValue());
    }

    public GetVisitGuideResponse() {
    }

    public GetVisitGuideResponse(Parcel in) {
        int length = in.readInt();
        // A length of -1 leaves data null, while 0 gives an empty array, so null and empty stay
        // distinct across the round trip.
        if (length >= 0) {
            data = new byte[length];
            in.readByteArray(data);
        }
        // Any unknown value read here becomes FAILED through toFileStatus.
        fileStatus = FileStatus.toFileStatus(in.readInt());

    }

    public static final Parcelable.Creator<GetVisitGuideResponse> CREATOR = new Parcelable.Creator<GetVisitGuideResponse>() {
        @Override
        public GetVisitGuideResponse createFromParcel(Parcel in) {
            return new GetVisitGuideResponse(in);
        }

        @Override
        public GetVisitGuideResponse[] newArray(int size) {
            return new GetVisitGuideResponse[size];
        }
    };
}
