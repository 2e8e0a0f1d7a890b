package com.brivitra.patientengagement.pdfviewer.pdf;

/**
 * Told by PdfViewerFragment (through its parent fragment or activity) when the pages scroll.
 */
public interface IOnPdfScrollChangeListener {

    /**
     * @param scrolledAmount The vertical distance scrolled, in pixels; positive when scrolling down.
     */
    void onScrollChanged(int scrolledAmount);
}
