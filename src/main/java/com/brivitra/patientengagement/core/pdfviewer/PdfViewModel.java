/*
 * Turns a URI into a local PDF File and publishes it through fileLiveData, or publishes null on
 * failure. loadUri passes file URIs through as Files, downloads http and https ones on an
 * AsyncTask into the internal cache, and posts null for any other scheme. currentUri stops the
 * same URI from being loaded twice, and downloadTask marks a download in flight. The current file
 * is deleted on request or when the model is cleared. Values are set with postValue, so getValue
 * can still return the previous File right after a post.
 */
package com.brivitra.patientengagement.core.pdfviewer;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * ViewModel for PdfFragment instances
 */
public class PdfViewModel extends ViewModel
{
    /**
     * URI of the last load request; null means the next loadUri call resolves whatever URI it
     * gets.
     */
    private Uri currentUri;
    private MutableLiveData<File> fileLiveData = new MutableLiveData<>();
    /**
     * Non-null only while a download runs; onPostExecute and the malformed-URL path clear it.
     */
    private PdfDownload downloadTask;

    MutableLiveData<File> getFileLiveData()
    {
        return this.fileLiveData;
    }

    /**
     * Loads a URI as a file, resetting the current file as needed
     * @param uri The URI to load to as a file
     * @param context A Core SDK compatible context used to find the cache directory for downloads
     */
    void loadUri(Uri uri, Context context)
    {
        // When the published file has been deleted, for example after deleteAfterDisplay, and
        // nothing is downloading, the state is reset so the same URI is resolved again below
        // instead of being skipped.
        if (this.fileLiveData.getValue() != null && !this.fileLiveData.getValue().exists() && this.downloadTask == null) {
            this.fileLiveData.postValue(null);
            this.currentUri = null;
        }
        if (uri == null) {
            this.currentUri = null;
            // Posts null only to clear an existing file, so on a fresh model a null URI posts
            // nothing at all.
            if (this.fileLiveData.getValue() != null) {
                this.fileLiveData.postValue(null);
            }
        } else if (!uri.equals(currentUri)) {
            this.currentUri = uri;
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
                File file = new File(uri.getPath());
                this.fileLiveData.postValue(file);
            } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                this.startDownload(uri, context);
            } else {
                // Any other scheme, such as content, posts null, which PdfFragment reports as a
                // failed download.
                this.fileLiveData.postValue(null);
            }
        }
    }

    private void startDownload(Uri uri, Context context)
    {
        this.downloadTask = new PdfDownload(this, FileUtil.getOrCreateDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE));
        try {
            URL url = new URL(uri.toString());
            URL[] urls = {url};
            this.downloadTask.execute(urls);
        } catch (MalformedURLException ignored) {
            // A malformed URL clears the task and posts null, taking the same path as a failed
            // download.
            this.downloadTask = null;
            this.fileLiveData.postValue(null);
        }
    }

    @Override
    protected void onCleared()
    {
        super.onCleared();
        // Runs regardless of deleteAfterDisplay, so a file passed in by a caller is also deleted
        // when the owner is finally destroyed.
        this.deleteCachedFile();
    }

    void deleteCachedFile()
    {
        File currentFile = this.fileLiveData.getValue();
        if ((currentFile != null) && (currentFile.exists())) {
            currentFile.delete();
        }
    }

    /**
     * Copies a stream to a file in the specified cache directory, returns its URI
     * @param input The input stream
     * @param dir The cache directory to copy to
     * @return The Uri of the copied file.
     */
    static Uri copyStreamToTempFile(InputStream input, File dir)
    {
        // The input stream is left open; the caller owns and closes it.
        BufferedOutputStream output = null;
        try {
            byte[] buf = new byte[16 * 1024];
            // With a null suffix, File.createTempFile names the file PDF_ followed by digits and
            // ".tmp".
            File outputFile = File.createTempFile("PDF_", null, dir);
            output = new BufferedOutputStream(new FileOutputStream(outputFile));
            int n;
            while ((n = input.read(buf)) != -1) {
                output.write(buf, 0, n);
            }
            output.flush();
            // Any exception while creating, writing or flushing returns null instead of a URI.
            return Uri.fromFile(outputFile);
        } catch (Exception ignored) { return null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) { }
            }
        }
    }

    private static class PdfDownload extends AsyncTask<URL, Void, File>
    {
        private PdfViewModel viewModel;
        private File cacheDir;

        PdfDownload(PdfViewModel viewModel, File cacheDir)
        {
            this.viewModel = viewModel;
            this.cacheDir = cacheDir;
        }

        @Override
        protected File doInBackground(URL... urls)
        {
            if (urls.length == 0) {
                return null;
            }

            URL url = urls[0];
            HttpURLConnection connection = null;
            Uri fileUri = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                // Sends the Cookie header that WebUtil gives for the URL's base address.
                String cookie = WebUtil.getCookieHeader(WebUtil.getBaseUrl(url.toString()));
                connection.setRequestProperty("Cookie", cookie);
                connection.connect();

                // An IOException anywhere above leaves fileUri null, so the task returns null.
                fileUri = copyStreamToTempFile(connection.getInputStream(), cacheDir);
            } catch (IOException ignored) {
            } finally {
                // Closing the input stream can itself fail; that is ignored so disconnect still
                // runs.
                if (connection != null) {
                    try {
                        connection.getInputStream().close();
                    } catch (IOException ignored) {

                    }
                    connection.disconnect();
                }
            }

            if (fileUri == null || fileUri.getPath() == null) {
                return null;
            }

            return new File(fileUri.getPath());
        }

        @Override
        protected void onPostExecute(File file)
        {
            // Runs on the main thread after the download. Clearing downloadTask first lets
            // loadUri's reset check see no download in flight, and a null file reaches PdfFragment
            // as DOWNLOAD_FAILED.
            if (this.viewModel != null) {
                setDownloadTask(viewModel, null);
                viewModel.getFileLiveData().postValue(file);
            }
        }
    }

    /**
     * Used by PdfDownload to clear the in-flight marker once its result is ready.
     */
    static void setDownloadTask(PdfViewModel model, PdfDownload task)
    {
        model.downloadTask = task;
    }
}
