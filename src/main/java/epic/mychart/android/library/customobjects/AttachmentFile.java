/*
 * Reads a stored attachment's path, size, extension and display name once, in the constructor, and
 * then exposes them read-only; only the attachment type can change afterwards. The metadata comes
 * from a media-store cursor when one is returned for the file URI, and otherwise from the
 * java.io.File itself. The URI getters ask the wrapped StoredFile again on each call.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.TextHelper;

import java.io.File;
import java.util.Locale;

public class AttachmentFile {

    /**
     * These defaults stay in place until the constructor fills them. In the cursor branch, when
     * the MIME type gives no extension, both the extension and the display name stay empty.
     */
    private String path = "";
    private long size = -1;
    private String extension = "";
    private String displayName = "";
    private StoredFile file;
    private Attachment.AttachmentType type;

    public AttachmentFile(Context context, StoredFile file) {
        setFile(file);
        Cursor cursor = DeviceUtil.getFileCursor(file.getFileUri(), context);
        if (cursor != null) {
            setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            // Size is kept in whole kilobytes by integer division, so 1500 bytes becomes 1 and
            // anything under 1024 bytes becomes 0.
            setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)) / 1024);
            String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (!TextHelper.isEmpty(extension)) {
                // Locale.US keeps the upper-casing the same whatever the device language is.
                setExtension(extension.toUpperCase(Locale.US));
                setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                if (TextHelper.isEmpty(getDisplayName())) {
                    // Falls back to the title column when the display-name column is empty.
                    setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE)));
                }
            }
            // Closed only after every column has been read.
            cursor.close();
        } else {
            File fileObject = file.getFile();
            setPath(fileObject.getPath());
            String fileName = fileObject.getName();
            int period = fileName.lastIndexOf(".");
            setDisplayName(fileName);
            // For "scan.pdf" the last period is at 4, giving "PDF"; a name with no period leaves
            // the extension empty, and "a." gives an empty extension.
            if (period > -1 && period < fileName.length()) {
                setExtension(fileName.substring(period + 1).toUpperCase(Locale.US));
            }
            setSize(fileObject.length() / 1024);
        }
    }

    private void setSize(long size) {
        this.size = size;
    }

    private void setFile(StoredFile file){
        this.file = file;
    }

    private void setDisplayName(String displayName) { this.displayName = displayName; }

    private void setExtension(String extension) {
        this.extension = extension;
    }

    private void setPath(String path) {
        this.path = path;
    }

    public Uri getContentUri(Context context) {
        return file.getProviderUri(context);
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Type is null until set here; the constructor never sets it.
     */
    public void setType(Attachment.AttachmentType type) {
        this.type = type;
    }

    public String getExtension() {
        return extension;
    }

    public String getPath() {
        return path;
    }

    public Uri getFileUri(){
        return file.getFileUri();
    }

    public long getSize(){
        return size;
    }

    public Attachment.AttachmentType getType(){
        return  type;
    }
}
