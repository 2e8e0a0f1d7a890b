// Showing what a message holds: its viewers, as the message's viewer setting allows, and its received attachments;
// and the viewers a new message is sent to.
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.DeviceUtil;

import epic.mychart.android.library.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class MessageViewers
{
    private MessageViewers()
    {
    }

    /**
     * Gets the viewers to show: none when the setting says viewers are not shown; otherwise
     * every viewer of the message except the signed-in user and the patient themselves.
     */
    static ArrayList getViewers(Context context, List viewers, GetMessageViewersResponse.MessageViewerSetting setting,
            String userWpr, String patientWpr)
    {
        ArrayList shown = new ArrayList();
        if (setting == GetMessageViewersResponse.MessageViewerSetting.NO || viewers == null)
        {
            return shown;
        }
        for (Object item : viewers)
        {
            MessageViewer viewer = (MessageViewer) item;
            String id = viewer.getObjectId();
            if (id != null && (id.equals(userWpr) || id.equals(patientWpr)))
            {
                continue;
            }
            shown.add(viewer);
        }
        return shown;
    }

    /**
     * Gets the object ids sent as the Viewers of a new message, comma-separated in the order of
     * viewers: the user, the patient, and the chosen viewers (all of them when none were offered
     * for choosing).
     */
    static String serializeViewers(List selectedViewers, List viewers, String userWpr, String patientWpr)
    {
        List chosen = selectedViewers == null || selectedViewers.isEmpty() ? viewers : selectedViewers;
        StringBuilder ids = new StringBuilder();
        for (Object item : viewers)
        {
            MessageViewer viewer = (MessageViewer) item;
            String id = viewer.getObjectId();
            if (id == null || !(id.equals(userWpr) || id.equals(patientWpr) || chosen.contains(viewer)))
            {
                continue;
            }
            if (ids.length() > 0)
            {
                ids.append(',');
            }
            ids.append(id);
        }
        return ids.toString();
    }

    /**
     * Writes a received attachment's bytes to a file in the directory (the app's cache when null)
     * and opens it in the app the device picks for its type.
     */
    static void openAttachment(Attachment attachment, Activity activity, @Nullable File directory)
    {
        if (attachment == null || activity == null || attachment.getContent() == null)
        {
            return;
        }
        File folder = directory != null ? directory : new File(activity.getCacheDir(), "attachments");
        String name = attachment.getDisplayName() == null || attachment.getDisplayName().isEmpty() ? "attachment"
                : attachment.getDisplayName().replaceAll("[^\\w.-]", "_");
        String extension = attachment.getExtension();
        if (extension != null && !extension.isEmpty() && !name.toLowerCase().endsWith("." + extension.toLowerCase()))
        {
            name = name + "." + extension;
        }
        File file = new File(folder, name);
        boolean opened = false;
        if (folder.isDirectory() || folder.mkdirs())
        {
            try (FileOutputStream out = new FileOutputStream(file))
            {
                out.write(attachment.getContent());
                opened = DeviceUtil.openFile(activity, file);
            }
            catch (IOException e)
            {
                opened = false;
            }
        }
        if (!opened)
        {
            Toast.makeText(activity, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
        }
    }
}
