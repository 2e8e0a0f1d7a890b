/*
 * Writes a downloaded ResponseBody into the manifest or assets directory. A zip body is unpacked
 * entry by entry, and any other body is saved as one file. The public method picks the target
 * directory and creates it. It then dispatches on the body's content subtype to one of two private
 * copiers. Each copier returns a lazy Single that reports success as a Boolean instead of erroring
 * on write failures.
 */
package com.ixlato.lib.gozio.api

import android.content.Context

import io.reactivex.Single

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

import okhttp3.ResponseBody

import timber.log.Timber

/**
 * A class which helps copy the data from manifest response to local file.
 */
class GozioManifestServiceImpl (
        private val context: Context
): GozioManifestService {

    override fun copyResponseBodyToInternalStorage(
        responseBody: ResponseBody, fileName: String?, isAssets: Boolean, isPcap: Boolean
    ): Single<Boolean> {
        val time = System.currentTimeMillis()
        val dirToUse = if (isAssets) {
            GozioManifestService.getManifestAssetsDir(context)
        } else {
            GozioManifestService.getManifestDir(context)
        }
        // mkdirs creates any missing parents, so asking for the assets directory also creates the
        // manifest directory above it.
        if (!dirToUse.exists()) dirToUse.mkdirs()
        // Both branches only build a Single with fromCallable. No bytes are read until the caller
        // subscribes, so the timing logged below covers the setup and not the copy.
        val result = when {
            responseBody.isZip() -> {
                copyResponseZipToInternalStorage(dirToUse = dirToUse, responseBody)
            }
            else -> {
                // Without an explicit name the file becomes "file_<currentMillis>.<subtype>". For
                // example, an application/json body is saved as file_<millis>.json.
                copyResponseFileToInternalStorage(
                    dirToUse = dirToUse,
                    responseBody,
                    fileName = fileName ?: responseBody.getFallbackFileName()
                )
            }
        }
        Timber.tag(TAG).d("Loaded data in ${System.currentTimeMillis() - time}ms. Successful = $result")
        return result
    }

    private fun copyResponseFileToInternalStorage(
        dirToUse : File,
        responseBody: ResponseBody,
        fileName: String
    ): Single<Boolean> {
        return Single.fromCallable {
            // Any exception from opening, copying or closing is logged and turned into false. The
            // Single therefore succeeds with true or false.
            runCatching {
                responseBody.byteStream().use { inputStream ->
                    val file = File(dirToUse, fileName)
                    FileOutputStream(file).use { outputStream ->
                        inputStream.copyTo(outputStream)
                        outputStream.flush()
                    }
                }
            }.onFailure {
                Timber.tag(TAG).e(it)
            }.isSuccess
        }
    }

    private fun copyResponseZipToInternalStorage(
        dirToUse: File,
        responseBody: ResponseBody
    ): Single<Boolean> {
        return Single.fromCallable {
            val inputStream = responseBody.byteStream()
            // Each ZipInputStream read stops at the end of the current entry. This lets copyTo
            // below write exactly one entry's bytes per file.
            ZipInputStream(BufferedInputStream(inputStream)).use { inputStreamZip ->
            val errors = mutableListOf<Throwable>()
            var zipEntry: ZipEntry?
            while (true) {
                zipEntry = inputStreamZip.nextEntry
                when {
                    // A null nextEntry means the archive is exhausted. An exception from nextEntry
                    // itself is outside runCatching and fails the Single.
                    zipEntry == null -> break
                    zipEntry.isHiddenFile() -> continue
                    else -> {
                        // A failure on one entry is recorded and the loop moves on to the next
                        // entry. The Single returns true only if no entry failed.
                        runCatching {
                            // Paths are flattened to their last segment, so "maps/floor1.json"
                            // lands in dirToUse as floor1.json. A directory entry "maps/" yields
                            // "", which makes outputFile dirToUse itself.
                            val fileName = zipEntry!!.getEntryName()
                            val outputFile = File(dirToUse, fileName)
                            if (zipEntry.isDirectory) {
                                outputFile.mkdirs()
                            } else {
                                FileOutputStream(outputFile).use { outputStream ->
                                    inputStreamZip.copyTo(outputStream)
                                    inputStreamZip.closeEntry()
                                    outputStream.flush()
                                }
                            }
                        }.onFailure {
                            errors.add(it)
                        }.onSuccess {
                            Timber.tag(TAG).d(
                                    "Successfully unzipped file ${zipEntry?.name} to" +
                                            " ${dirToUse.absolutePath}/${zipEntry!!.name}"
                            )
                        }
                    }
                }
            }
            errors.forEach { Timber.tag(TAG).e(it) }
            errors.isEmpty()
            }
        }
    }

    /**
     * This check looks only in the manifest directory. It matches a file copied with isAssets
     * false under the name FILE_NAME_PCAP.
     */
    override fun pcapAlreadyDownloaded(): Boolean {
        val path = GozioManifestService.getManifestDir(context).absolutePath
        val file = File("$path/${GozioManifestService.FILE_NAME_PCAP}")
        return file.exists()
    }

    private fun ZipEntry.getEntryName() = name.split("/").last()

    /**
     * This matches only content types whose subtype is exactly "zip", such as application/zip.
     * Anything else goes through the single-file copier.
     */
    private fun ResponseBody.isZip(): Boolean = contentType()?.subtype == "zip"

    private fun ResponseBody.getFallbackFileName(): String {
        val time = System.currentTimeMillis()
        return "file_$time.${this.contentType()?.subtype}"
    }

    /**
     * The test runs on the full entry path. Everything under a top-level folder whose name starts
     * with "." or "_" is therefore skipped, along with the folder itself.
     */
    private fun ZipEntry.isHiddenFile(): Boolean = name.startsWith(".") || name.startsWith("_")

    companion object {
        private const val TAG = "GozioManifestFUTURE"
    }
}
