/*
 * Passes a PDF Uri through openPdf, which opens a read-only file descriptor, builds a PdfRenderer
 * on it and sets a PageAdapter for that renderer on the RecyclerView. The descriptor, renderer and
 * adapter are shared fields. Every call to closePdf clears all three. openPdf, onError and
 * onDestroyView each call closePdf, so a new file never reuses an old renderer. Pages are rendered
 * only when the list binds them. Each opening failure becomes a PdfErrorCode that goes to the
 * listener.
 */
package com.brivitra.patientengagement.pdfviewer

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener.PdfErrorCode
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener
import com.google.android.material.snackbar.Snackbar
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Shows the pages of a PDF file (a file or content Uri) one under the other, rendered with the
 * platform's PdfRenderer at the width of the view. Its parent fragment, or else its activity, is
 * told when the PDF has loaded or failed (IOnPdfLoadListener) and when the pages scroll
 * (IOnPdfScrollChangeListener). A failure also shows a snackbar unless disableSnackbar was called.
 */
class PdfViewerFragment : Fragment() {

    /**
     * Set by reloadPdfFile or openPdf. onViewCreated prefers it to saved state and arguments.
     */
    private var pdfUri: Uri? = null
    /**
     * Must stay open while the renderer reads from it. closePdf closes it after the renderer.
     */
    private var descriptor: ParcelFileDescriptor? = null
    private var renderer: PdfRenderer? = null
    /**
     * Non-null only between onCreateView and onDestroyView. reloadPdfFile uses it to tell whether
     * the view exists yet.
     */
    private var pageList: RecyclerView? = null
    private var snackbarEnabled = true

    companion object {
        /**
         * Used both as the argument key and as the saved-state key, so either bundle can supply
         * the Uri.
         */
        private const val KEY_PDF_URI = "com.brivitra.patientengagement.pdfviewer.PdfViewerFragment#KEY_PDF_URI"

        @JvmStatic
        fun newInstance(pdfUri: Uri): PdfViewerFragment {
            val fragment = PdfViewerFragment()
            fragment.arguments = Bundle().apply { putParcelable(KEY_PDF_URI, pdfUri) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy is positive when scrolling down. No listener means the event is dropped.
                scrollListener()?.onScrollChanged(dy)
            }
        })
        pageList = list
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order of sources: the field, then saved state, then arguments. For example, a fragment
        // made with newInstance(a) that gets reloadPdfFile(b) before its view exists opens b.
        val uri = pdfUri ?: savedInstanceState?.let { BundleCompat.getParcelable(it, KEY_PDF_URI, Uri::class.java) }
            ?: arguments?.let { BundleCompat.getParcelable(it, KEY_PDF_URI, Uri::class.java) }
        // With no Uri, the list stays empty and no listener is called.
        uri?.let { openPdf(it) }
    }

    override fun onDestroyView() {
        // Called while pageList is still set, so the adapter is detached from the live list before
        // the renderer closes.
        closePdf()
        pageList = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written only once a Uri was set. A fragment that never opened anything saves nothing,
        // and its arguments still supply the Uri.
        pdfUri?.let { outState.putParcelable(KEY_PDF_URI, it) }
    }

    /**
     * Shows another PDF file in place of the current one (at once when the view exists, else when
     * it is created).
     */
    fun reloadPdfFile(uri: Uri) {
        pdfUri = uri
        if (pageList != null) {
            openPdf(uri)
        }
    }

    /**
     * Renders the pages again, for example after the view changed size.
     */
    fun refreshView() {
        // Rebinds the visible rows. onBindViewHolder reads the list's current width, so the pages
        // are redrawn at the new size.
        pageList?.adapter?.notifyDataSetChanged()
    }

    /**
     * Leaves telling the user about a failure to the listener.
     */
    fun disableSnackbar() {
        snackbarEnabled = false
    }

    /**
     * A parent fragment that implements the interface wins over the activity.
     */
    private fun loadListener(): IOnPdfLoadListener? =
        parentFragment as? IOnPdfLoadListener ?: activity as? IOnPdfLoadListener

    private fun scrollListener(): IOnPdfScrollChangeListener? =
        parentFragment as? IOnPdfScrollChangeListener ?: activity as? IOnPdfScrollChangeListener

    private fun openPdf(uri: Uri) {
        // Releases the previous renderer and descriptor before the new file is opened.
        closePdf()
        pdfUri = uri
        try {
            // A null descriptor is turned into FileNotFoundException, so it is reported as
            // DOWNLOAD_FAILED.
            val fileDescriptor = requireContext().contentResolver.openFileDescriptor(uri, "r")
                ?: throw FileNotFoundException(uri.toString())
            descriptor = fileDescriptor
            // PdfRenderer throws SecurityException for a password-protected file and IOException
            // for one it cannot read.
            val pdf = PdfRenderer(fileDescriptor)
            renderer = pdf
            pageList?.adapter = PageAdapter(pdf)
        } catch (e: SecurityException) {
            onError(PdfErrorCode.PASSWORD_PROTECTED)
            return
        } catch (e: FileNotFoundException) {
            onError(PdfErrorCode.DOWNLOAD_FAILED)
            return
        } catch (e: IOException) {
            onError(PdfErrorCode.VERSION_NOT_SUPPORTED)
            return
        }
        // Reached only when nothing threw.
        loadListener()?.onLoaded()
    }

    private fun onError(errorCode: PdfErrorCode) {
        // Also releases a descriptor that was opened before the renderer failed.
        closePdf()
        val view = view
        // With no view, no snackbar is shown, but the listener is still told.
        if (snackbarEnabled && view != null) {
            val message = if (errorCode == PdfErrorCode.VERSION_NOT_SUPPORTED) {
                R.string.wp_pdf_viewer_version_error
            } else {
                R.string.wp_pdf_viewer_load_error
            }
            // LENGTH_INDEFINITE keeps the message up until it is dismissed.
            Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE).show()
        }
        loadListener()?.onError(errorCode)
    }

    private fun closePdf() {
        // The adapter goes first, so no bind can reach a closed renderer.
        pageList?.adapter = null
        renderer?.close()
        renderer = null
        // A failure to close is ignored. The field is still cleared.
        try {
            descriptor?.close()
        } catch (ignored: IOException) {
        }
        descriptor = null
    }

    private class PageHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    /**
     * One image a page, rendered when it is bound (the renderer opens one page at a time).
     */
    private inner class PageAdapter(private val pdf: PdfRenderer) : RecyclerView.Adapter<PageHolder>() {

        override fun getItemCount(): Int = pdf.pageCount

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
            val image = ImageView(parent.context)
            // Full width with adjustViewBounds lets the image take the page's aspect ratio.
            image.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            image.adjustViewBounds = true
            return PageHolder(image)
        }

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            // Before the list is laid out its width is 0, so the screen width is used.
            val width = pageList?.width?.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
            pdf.openPage(position).use { page ->
                val height = (width.toLong() * page.height / page.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                // Starts from white, so transparent page areas do not show through.
                bitmap.eraseColor(Color.WHITE)
                // A null clip and transform scale the whole page to fill the bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                holder.image.setImageBitmap(bitmap)
            }
        }
    }
}
