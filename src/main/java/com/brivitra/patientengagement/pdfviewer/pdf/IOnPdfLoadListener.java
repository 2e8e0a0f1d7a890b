package com.brivitra.patientengagement.pdfviewer.pdf;

import androidx.annotation.NonNull;

/**
 * Told by PdfViewerFragment (through its parent fragment or activity) whether the PDF could be
 * shown.
 */
public interface IOnPdfLoadListener {

    /**
     * Why a PDF could not be shown.
     */
    enum PdfErrorCode {
        /** The file could not be had. */
        DOWNLOAD_FAILED,
        /** The file is not a PDF the renderer can read. */
        VERSION_NOT_SUPPORTED,
        /** The PDF is encrypted. */
        PASSWORD_PROTECTED,
    }

    void onLoaded();

    void onError(@NonNull PdfErrorCode errorCode);
}
