// A file attached to a message: its media type, extension, path and content uri, as the XML writer sends it.
package epic.mychart.android.library.messages;

import android.content.Context;
import android.net.Uri;

import epic.mychart.android.library.customobjects.AttachmentFile;

public class Attachment {

    /**
     * The kind of media an attachment holds.
     */
    public enum AttachmentType {
        IMAGE,
        VIDEO
    }

    private AttachmentType type;
    private String extension = "";
    private String filePath = "";
    private Uri uri;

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
}
