package epic.mychart.android.library.custominterfaces;

import epic.mychart.android.library.customobjects.AttachmentFile;

import java.io.IOException;

/**
 * Exactly one method is expected per request: success, cancellation or an I/O error.
 */
public interface ResultCallback {
    void onSuccess(AttachmentFile attachmentFile);
    void onCancelled(AttachmentFile attachmentFile);
    void onError(IOException e);
    /** After onSuccess, once the loaded file is handed back; does nothing unless overridden. */
    default void onComplete(AttachmentFile attachmentFile) {
    }
}
