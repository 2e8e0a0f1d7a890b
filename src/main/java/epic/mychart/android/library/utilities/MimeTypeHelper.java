package epic.mychart.android.library.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

public final class MimeTypeHelper {
    /**
     * Static-only helper; not meant to be instantiated.
     */
    private MimeTypeHelper() { }

    /**
     * Returns the file extension of a file using the MimeTypeMap library with the option to fall back if
     * MimeTypeMap doesn't contain a mapping for the file.
     *
     * @param context the Context used to query a ContentProvider.
     * @param uri the file URI.
     * @return the file extension or an empty string if it cannot be found.
     */
    public static String getFileExtension(Context context, Uri uri) {
        String extension = "";

        // The cursor may be null; it is then skipped and only the URL fallback below is tried.
        Cursor returnCursor = DeviceUtil.getFileCursor(uri, context);

        if (returnCursor != null) {
            // The mime type is read from the cursor's current row, so this relies on queryContent
            // leaving the cursor positioned on a row.
            int mimeTypeIndex = returnCursor.getColumnIndex("mime_type");
            if (mimeTypeIndex >= 0) {
                String mimeType = returnCursor.getString(mimeTypeIndex);
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            }

            if (TextHelper.isEmpty(extension)) {
                int displayNameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (displayNameIndex >= 0) {
                    String displayName = returnCursor.getString(displayNameIndex);

                    if (!TextHelper.isEmpty(displayName)) {
                        int extensionIndex = displayName.lastIndexOf(".");
                        // A leading dot (hidden file) or a trailing dot does not count as an
                        // extension; for example ".txt" and "file." give nothing.
                        if (extensionIndex > 0 && extensionIndex < (displayName.length() - 1)) {
                            extension = displayName.substring(extensionIndex + 1);
                        }
                    }
                }
            }

            returnCursor.close();
        }

        if(TextHelper.isEmpty(extension)) {
            // This is the last fallback and may itself give nothing, so the result can be empty.
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }

        extension = TextHelper.normalizeString(extension);

        // An empty string is returned when no source gives an extension.
        return extension.trim();
    }
}
