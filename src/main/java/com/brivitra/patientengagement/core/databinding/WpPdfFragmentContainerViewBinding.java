// View binding of the PDF fragment container layout (wp_pdf_fragment_container_view), written in the form of generated bindings.
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.brivitra.patientengagement.core.R;

/**
 * View binding of wp_pdf_fragment_container_view: its root is the container of the PdfViewerFragment.
 */
public final class WpPdfFragmentContainerViewBinding implements ViewBinding {
    @NonNull
    private final FragmentContainerView rootView;
    @NonNull
    public final FragmentContainerView pdfFragment;

    private WpPdfFragmentContainerViewBinding(@NonNull FragmentContainerView rootView) {
        this.rootView = rootView;
        this.pdfFragment = rootView;
    }

    @Override
    @NonNull
    public FragmentContainerView getRoot() {
        return rootView;
    }

    @NonNull
    public static WpPdfFragmentContainerViewBinding inflate(@NonNull LayoutInflater inflater) {
        return new WpPdfFragmentContainerViewBinding(
                (FragmentContainerView) inflater.inflate(R.layout.wp_pdf_fragment_container_view, null, false));
    }
}
