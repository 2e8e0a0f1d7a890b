package com.brivitra.patientengagement.core.utilities.file

/**
 * Callbacks for one download, in the order onStart, then onSuccess or onFailure.
 */
interface IOnDownloadFileListener {
    /**
     * Called to indicate the file download is about to begin.
     */
    fun onStart()

    /**
     * Called to indicate the file has been downloaded.
     */
    fun onSuccess()

    /**
     * Called to indicate the file has failed to download.
     */
    fun onFailure()

    /**
     * Called when the user declined the download, so it did not begin.
     */
    fun onCancel() {}
}
