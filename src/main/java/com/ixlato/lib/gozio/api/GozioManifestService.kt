/*
 * Describes how downloaded manifest, asset and pcap data is stored. It also fixes the on-disk
 * layout that both the implementation and its callers share. Everything lives under the app's
 * private filesDir: manifest files in "manifest" and assets in "manifest/assets". The fixed file
 * names below let callers pass a known name when copying and find that file again later.
 */
package com.ixlato.lib.gozio.api

import android.content.Context

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

import java.io.File

import okhttp3.ResponseBody

/**
 * A interface which helps copy the data from manifest response to local file.
 */
interface GozioManifestService {
    /**
     * A method for copying data from a ResponseBody to the storage.
     * This is especially helpful for copying manifest and asset data.
     * Supports plain files and .zip archives.
     * @param responseBody needed to read the body.
     * @param isAssets info if data belongs to assets or manifest folder.
     * @param isPcap info if data belongs to pcap or some other folder (manifest/assets).
     */
    @CheckReturnValue
    fun copyResponseBodyToInternalStorage(
        responseBody: ResponseBody,
        fileName: String? = null,
        isAssets: Boolean = false,
        isPcap: Boolean = false
    ): Single<Boolean>

    /**
     * Helper function that checks whether the pcap file was already downloaded
     * to the manifest directory.
     * Returns:
     *    Boolean: If file exists
     */
    fun pcapAlreadyDownloaded(): Boolean

    companion object {

        const val MANIFEST_DIRECTORY = "manifest"
        /**
         * Assets are nested inside the manifest directory. Creating the assets directory with
         * mkdirs therefore also creates the manifest directory. For example, the result is
         * <filesDir>/manifest/assets.
         */
        const val ASSETS_DIRECTORY = "$MANIFEST_DIRECTORY/assets"

        fun getManifestDir(context: Context) = File(
                context.applicationContext.filesDir,
                MANIFEST_DIRECTORY
        )

        fun getManifestAssetsDir(context: Context) = File(
                context.applicationContext.filesDir,
                ASSETS_DIRECTORY
        )

        /**
         * The trailing slash lets a caller append a file name directly, as in
         * getManifestDirFullPath(context) + FILE_NAME_NAVIGATION.
         */
        fun getManifestDirFullPath(context: Context) = getManifestDir(context).absolutePath + "/"

        /**
         * These fixed names are how later code finds a specific downloaded file.
         * pcapAlreadyDownloaded, for example, looks only for FILE_NAME_PCAP.
         */
        const val FILE_NAME_NAVIGATION = "navigation_v2.json"
        const val FILE_NAME_NAVIGATION_VOICE = "navigation_voice_v2.json"
        const val FILE_NAME_PCAP = "debug_pcap.pcap"
    }
}
