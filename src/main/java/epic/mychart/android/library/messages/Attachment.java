// A file attached to a message: one the user picked (type, extension, path, content uri, label, as the XML writer sends it) or one received (label, file type, bytes).
package epic.mychart.android.library.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Base64;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.AttachmentFile;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Attachment implements IParcelable {

    /**
     * The kind of media an attachment holds.
     */
    public enum AttachmentType {
        IMAGE,
        VIDEO,
        PDF,
        UNKNOWN
    }

    private static final int THUMBNAIL_SIZE = 256;

    private AttachmentType type;
    private String extension = "";
    private String filePath = "";
    private Uri uri;
    private String label = "";
    private byte[] content;
    private Bitmap thumbnail;

    public Attachment() {
    }

    /**
     * Takes the type, extension, path and content uri of a file the user picked.
     */
    public Attachment(Context context, AttachmentFile attachmentFile) {
        type = attachmentFile.getType();
        extension = attachmentFile.getExtension();
        filePath = attachmentFile.getPath();
        uri = attachmentFile.getContentUri(context);
    }

    public AttachmentType getType() {
        return type;
    }

    public String getExtension() {
        return extension;
    }

    public String getFilePath() {
        return filePath;
    }

    public Uri getUri() {
        return uri;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The name shown for the attachment: its label, else its file type.
     */
    public String getDisplayName() {
        return label != null && !label.trim().isEmpty() ? label : extension;
    }

    /**
     * The bytes of a received attachment; null for one picked on the device.
     */
    public byte[] getContent() {
        return content;
    }

    /**
     * Makes the thumbnail of an image (from its bytes or its content uri) or a picked video.
     */
    public void prepareForDisplay(Context context) {
        if (thumbnail != null) {
            return;
        }
        try {
            Bitmap full = null;
            if (type == AttachmentType.IMAGE && content != null) {
                full = BitmapFactory.decodeByteArray(content, 0, content.length);
            } else if (type == AttachmentType.IMAGE && uri != null) {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    full = BitmapFactory.decodeStream(in);
                }
            } else if (type == AttachmentType.VIDEO && filePath != null && !filePath.isEmpty()) {
                thumbnail = ThumbnailUtils.createVideoThumbnail(filePath, android.provider.MediaStore.Images.Thumbnails.MINI_KIND);
            }
            if (full != null) {
                thumbnail = ThumbnailUtils.extractThumbnail(full, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            }
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            thumbnail = null;
        }
    }

    /**
     * The thumbnail, made on first use; null when there is none (the caller shows a placeholder).
     */
    public Bitmap getThumbnail(Context context) {
        prepareForDisplay(context);
        return thumbnail;
    }

    /**
     * Reads a received Attachment element: Base64Data, FileType and Label, as sent in a new message.
     */
    @Override
    public void parseFromXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, elementName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = XmlUtils.getLocalName(parser);
                if (tag.equalsIgnoreCase("Base64Data")) {
                    content = Base64.decode(parser.nextText(), Base64.DEFAULT);
                } else if (tag.equalsIgnoreCase("FileType")) {
                    extension = parser.nextText().trim();
                    type = typeOf(extension);
                } else if (tag.equalsIgnoreCase("Label")) {
                    label = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }

    private static AttachmentType typeOf(String extension) {
        switch (extension.toLowerCase(Locale.US).replace(".", "")) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp": case "heic":
                return AttachmentType.IMAGE;
            case "mp4": case "mov": case "3gp": case "m4v": case "avi": case "mkv": case "webm":
                return AttachmentType.VIDEO;
            case "pdf":
                return AttachmentType.PDF;
            default:
                return AttachmentType.UNKNOWN;
        }
    }

    protected Attachment(Parcel in) {
        String typeName = in.readString();
        type = typeName == null ? null : AttachmentType.valueOf(typeName);
        extension = in.readString();
        filePath = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        label = in.readString();
        content = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type == null ? null : type.name());
        dest.writeString(extension);
        dest.writeString(filePath);
        dest.writeParcelable(uri, flags);
        dest.writeString(label);
        dest.writeByteArray(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
