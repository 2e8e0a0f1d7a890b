/*
 * Provides an abstract base activity that saves media bytes, already held in memory, to a file
 * location the user picked. Subclasses fill downloadedBytes. When a result with request code 733
 * and RESULT_OK arrives, onApiActivityResult opens the returned URI for writing, writes the bytes,
 * shows a success toast and posts a notification that opens the system downloads view. Each
 * overridden lifecycle hook either does nothing or reports that no data is loaded, required or
 * retained.
 */
package epic.mychart.android.library.customviews

import android.app.Activity
import android.app.DownloadManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.TitledMyChartActivity
import epic.mychart.android.library.utilities.ArrivalNotificationFactory

/**
 * Base activity for downloading media.
 */
abstract class MediaDownloadActivity : TitledMyChartActivity() {
    /**
     * Bytes waiting to be written. While this is null, a picked location is ignored. JvmField
     * exposes it to Java subclasses as a plain field.
     */
    @JvmField
    protected var downloadedBytes: ByteArray? = null

    override fun onInitialize() {
        // Nothing.
    }

    /**
     * There is no custom state to retain, so restoreCustomInstance below returns false to match.
     */
    override fun buildRetainedState(): Any? {
        return null
    }

    override fun onActivityStateRestored(savedInstanceState: Bundle?) {
        // Nothing.
    }

    override fun restoreCustomInstance(customInstance: Any?): Boolean {
        return false
    }

    /**
     * Both this and hasRequiredData answer false, because this base class loads nothing itself.
     */
    override fun isDataLoaded(): Boolean {
        return false
    }

    override fun onSaveState(savedInstanceState: Bundle?) {
        // Nothing.
    }

    override fun onLoadFailed() {
        // Nothing.
    }

    override fun onLoadSucceeded() {
        // Nothing.
    }

    override fun hasRequiredData(): Boolean {
        return false
    }

    /**
     * The superclass handles the result first. Only request code 733 with RESULT_OK goes on to
     * write, so a cancelled pick writes nothing.
     */
    override fun onApiActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onApiActivityResult(requestCode, resultCode, data)

        // Only download if the user picked the location.
        if (requestCode == 733 && resultCode == Activity.RESULT_OK) {
            // A null intent, or one without data, leaves fileUri null and skips the write and both
            // messages.
            val fileUri = data?.data
            val dataToWrite = downloadedBytes
            if (fileUri != null && dataToWrite != null) {
                // Opens the picked URI in write mode "w" and hands the descriptor to FileUtil
                // along with the whole byte array.
                val descriptor = contentResolver.openFileDescriptor(fileUri, "w")
                FileUtil.writeBytesToDescriptor(descriptor, dataToWrite)
                // Feedback comes only after the write call returns. The toast and the notification
                // reuse one success string, and the notification's intent opens the downloads list
                // with FLAG_UPDATE_CURRENT.
                ToastUtil.makeText(
                    this,
                    R.string.wp_file_download_success_message,
                    Toast.LENGTH_SHORT
                ).show()

                //Post notification to let the user know that their media has downloaded
                ArrivalNotificationFactory.showDownloadNotification(
                    this,
                    50002,
                    Intent(DownloadManager.ACTION_VIEW_DOWNLOADS),
                    PendingIntent.FLAG_UPDATE_CURRENT,
                    getString(R.string.app_name),
                    getString(R.string.wp_file_download_success_message)
                )
            }
        }
    }
}
