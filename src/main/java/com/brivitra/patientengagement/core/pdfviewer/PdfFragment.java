/*
 * Shows a PDF in a child viewer fragment, taking the file from a view model that turns the
 * argument URI into a local File. onCreate observes that model's File LiveData and starts the
 * load. Every posted value arrives through onChanged and onFileDownloaded, and showPdf either adds
 * the viewer or reloads it. Because showPdf does nothing before the view exists, onViewCreated
 * also checks the current value itself and shows the loading indicator when no file is ready yet.
 * The load, error and scroll callbacks then hide the indicator, may delete the cached file, offer
 * a save or browser dialog, or forward scrolling to a host.
 */
package com.brivitra.patientengagement.core.pdfviewer;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Hosts a PdfViewerFragment to display a PDF.
 *
 * If you have a PDF saved as a byte array, there is a static create method that takes a byte array and writes
 * it to a file that PdfFragment can display.
 */
public class PdfFragment extends Fragment implements IComponentFragment, IOnPdfLoadListener, IOnPdfScrollChangeListener, Observer
{
    /**
     * Loading indicator, found in onViewCreated and null until then, so every use checks it first.
     */
    private View loadingView;
    /**
     * Local file URI last handed to showPdf; onError needs it non-null before offering to save the
     * file, and saveToMyChart reads its path.
     */
    private Uri pdfUri;
    /**
     * String form of the argument URI, set in onCreate; the download-failed dialog shows it and
     * openInBrowser opens it.
     */
    private String pdfUrl;
    private static final String KEY_PDF_URI = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_PDF_URI";
    private static final String KEY_TITLE = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_TITLE";
    private static final String KEY_DELETE_AFTER_DISPLAY = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_DELETE_AFTER_DISPLAY";
    /**
     * Tag under which the child viewer is added, so getPdfViewerFragment can find it again through
     * the child FragmentManager.
     */
    private static final String TAG_PDF_VIEWER = "com.brivitra.patientengagement.core.pdf.PdfFragment#TAG_PDF_VIEWER";

    /**
     * A parent fragment that is a host wins over the activity. It returns null when neither is a
     * host, and onViewCreated and onScrollChanged treat that as having no host.
     */
    private IComponentHost getComponentHost() {
        if (this.getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) this.getParentFragment();
        }
        if (this.getActivity() instanceof IComponentHost) {
            return (IComponentHost) this.getActivity();
        }
        return null;
    }

    /**
     * Scoped to this fragment, so every call returns the same PdfViewModel, which outlives
     * configuration changes and keeps the loaded file.
     */
    private PdfViewModel getViewModel() {
        ViewModelProvider model = new ViewModelProvider(this);
        return model.get(PdfViewModel.class);
    }

    private PdfViewerFragment getPdfViewerFragment() {
        return (PdfViewerFragment) this.getChildFragmentManager().findFragmentByTag(TAG_PDF_VIEWER);
    }

    private void onDownloadConfirmed(DialogInterface dialogInterface, int i) {
        this.saveToMyChart();
    }

    private static void ignoreDialogClick(DialogInterface dialogInterface, int i) {
        // Do Nothing
    }

    /**
     * Opens pdfUrl through WebUtil, then finishes the hosting activity, as the negative button and
     * dismissal also do.
     */
    private void openInBrowser(DialogInterface dialogInterface, int i) {
        WebUtil.openUrl(this.getActivity(), pdfUrl);
        if (this.getActivity() != null) {
            this.getActivity().finish();
        }
    }

    private void finishOnNegative(DialogInterface dialogInterface, int i) {
        if (this.getActivity() != null) {
            this.getActivity().finish();
        }
    }

    private void finishOnDismiss(DialogInterface dialogInterface) {
        if (this.getActivity() != null) {
            this.getActivity().finish();
        }
    }

    /**
     * Creates a PdfFragment from a PDF byte array
     * @param context A Core SDK compatible context
     * @param bytes The PDF byte array
     * @param title (Optional) Title passed to the component host if applicable
     * @param deleteAfterDisplay If true, the temp file created will be deleted once loading is complete
     * @return The created fragment
     */
    public static PdfFragment fromBytes(Context context, byte[] bytes, String title, boolean deleteAfterDisplay)
    {
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
        File dir = FileUtil.getOrCreateDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE);
        // The copy goes to the internal cache directory. If it fails, the URI is null and a fresh
        // model given null posts nothing, so the loading indicator stays.
        Uri uri = PdfViewModel.copyStreamToTempFile(new ByteArrayInputStream(bytes), dir);
        try {
            byteInputStream.close();
        } catch (IOException ignored) {
        }
        return newInstanceFromUri(uri, title, deleteAfterDisplay);
    }

    /**
     * Creates a Fragment from a File Uri
     * @param uri The uri to create the fragment from
     * @param title (Optional) Title passed to the component host if applicable
     * @param deleteAfterDisplay If true, the File associated with the URI will be deleted once loading is complete
     * @return the created fragment
     */
    public static PdfFragment newInstanceFromUri(Uri uri, String title, boolean deleteAfterDisplay)
    {
        // The values go in the arguments Bundle rather than in fields, so they come back when the
        // fragment is recreated.
        PdfFragment pdfFragment = new PdfFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PDF_URI, uri);
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_DELETE_AFTER_DISPLAY, deleteAfterDisplay);
        pdfFragment.setArguments(args);
        return pdfFragment;
    }

    private void showPdf(Uri pdfUri)
    {
        // Updates that arrive before the view exists are dropped here; onViewCreated reads the
        // LiveData value again so they are not lost.
        if (this.getView() == null) {
            return;
        }
        this.pdfUri = pdfUri;
        PdfViewerFragment pdfViewerFragment = getPdfViewerFragment();
        // The first file adds the viewer into wp_pdf_viewer; later files reload the existing
        // viewer instead of stacking a second one.
        if (pdfViewerFragment == null) {
            this.addViewerFragment(pdfUri);
        } else {
            pdfViewerFragment.reloadPdfFile(pdfUri);
        }
    }

    private void addViewerFragment(Uri pdfUri)
    {
        PdfViewerFragment pdfViewerFragment = PdfViewerFragment.newInstance(pdfUri);
        FragmentManager manager = this.getChildFragmentManager();
        manager.beginTransaction().add(R.id.wp_pdf_viewer, pdfViewerFragment, TAG_PDF_VIEWER).commit();
    }

    private void saveToMyChart() {
        // Relies on pdfUri having been set by showPdf; it is reached only from the dialog that
        // onError shows after checking pdfUri.
        String path = pdfUri.getPath();
        FragmentActivity activity = getActivity();
        IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (api != null && path != null && activity != null) {
            try {
                File pdfFile = new File(path);
                String name = pdfFile.getName();
                // Drops the extension and passes ".pdf" instead: a temp file from
                // copyStreamToTempFile named PDF_123.tmp is saved as PDF_123 with ".pdf".
                String fileName = name.substring(0, name.lastIndexOf("."));
                api.downloadFile(activity, null, fileName, ".pdf", Files.readAllBytes(pdfFile.toPath()), true, new IOnDownloadFileListener() {
                    @Override
                    public void onStart() {
                        // Do NOthing
                    }

                    @Override
                    public void onFailure() {
                        // Only failure gives feedback; start and success do nothing here.
                        ToastUtil.makeText(getContext(), R.string.wp_pdf_download_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess() {
                        // Do Nothing.
                    }
                });
            } catch (IOException ex) {
                ToastUtil.makeText(getContext(), R.string.wp_pdf_download_error, Toast.LENGTH_SHORT).show();
            }

        } else {
            // A missing component API, path or activity ends in the same error toast as a read
            // failure.
            ToastUtil.makeText(getContext(), R.string.wp_pdf_download_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHostDetached()
    {
        PdfViewerFragment pdfViewerFragment = getPdfViewerFragment();
        if (pdfViewerFragment != null) {
            pdfViewerFragment.refreshView();
        }
    }

    /**
     * Always false, whatever the load state.
     */
    @Override public boolean isReadyToUnload() {
        return false;
    }

    public void onFileDownloaded(File file)
    {
        // A null file is reported as DOWNLOAD_FAILED. The model posts null for a failed download,
        // a malformed URL or an unsupported scheme.
        if (file == null) {
            this.onError(PdfErrorCode.DOWNLOAD_FAILED);
            return;
        }
        Uri uri = Uri.fromFile(file);
        if (uri != null) {
            this.showPdf(uri);
        }
    }

    @Override
    public void onChanged(Object o)
    {
        // The observer is registered only on the File LiveData, so the cast matches every value;
        // null passes through to the failure path.
        this.onFileDownloaded((File) o);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With the fragment as lifecycle owner, the current value is delivered once the fragment
        // is started and delivery stops after it is destroyed.
        this.getViewModel().getFileLiveData().observe(this, this);
        Bundle args = this.getArguments();
        if (args != null) {
            Uri uri = args.getParcelable(KEY_PDF_URI);
            // The model skips work when the URI equals the one it already holds, so a recreated
            // fragment reuses the loaded file instead of downloading again.
            this.getViewModel().loadUri(uri, this.getContext());
            // Runs after loadUri has received the same uri. A null KEY_PDF_URI argument leaves
            // pdfUrl null.
            pdfUrl = uri != null ? uri.toString() : null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.wp_pdf_fragment, container, false);
    }

    @Override
    public void onError(PdfErrorCode errorCode)
    {
        if (this.isAdded()) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }

        // For these two errors the viewer cannot render the file, so a dialog offers to save it to
        // the device through the component API instead.
        if (errorCode == PdfErrorCode.VERSION_NOT_SUPPORTED || errorCode == PdfErrorCode.PASSWORD_PROTECTED) {
            if (this.pdfUri == null) {
                return;
            }

            Context context = this.getContext();
            if (context == null) {
                return;
            }

            IApplicationComponentAPI appApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // Without the application component API, the device name in the message is an empty
            // string.
            String deviceName = appApi != null ? appApi.getDeviceLabel(context) : "";
            String message = getString(R.string.wp_pdf_download_message, deviceName);
            AlertUtil.AlertDialogFragment dialog = AlertUtil.createOrganizationAlert(context, ContextProvider.getCurrentContext(), getString(R.string.wp_pdf_download_title), message, Boolean.TRUE);
            dialog.setPositiveButton(getString(R.string.wp_pdf_yes_download), (dialog1, which) -> onDownloadConfirmed(dialog1, which));
            dialog.setNegativeButton(getString(R.string.wp_generic_cancel), (dialog2, which) -> ignoreDialogClick(dialog2, which));
            dialog.show(getParentFragmentManager(), null);
        } else if (errorCode == PdfErrorCode.DOWNLOAD_FAILED && pdfUrl != null) {
            Context context = this.getContext();
            if(context == null) {
                return;
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            alertDialogBuilder.setTitle(context.getString(R.string.wp_pdf_download_error))
                    .setMessage(context.getString(R.string.wp_core_mychartweb_opennewapp, pdfUrl))
                    .setPositiveButton(context.getString(R.string.wp_core_mychartweb_opennewapp_yes), (dialog, id) -> this.openInBrowser(dialog, id))
                    .setNegativeButton(context.getString(R.string.wp_core_mychartweb_opennewapp_no), (dialog, id) -> this.finishOnNegative(dialog, id))
                    .setOnDismissListener((dialog) -> this.finishOnDismiss(dialog));

            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }
    }

    @Override
    public void onLoaded()
    {
        // Ignored when the fragment is not added.
        if (this.isAdded()) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            Bundle bundle = this.getArguments();
            // Deletes the cached file only when the creator asked for it; the view model's
            // onCleared deletes it later in any case.
            if (bundle != null && bundle.getBoolean(KEY_DELETE_AFTER_DISPLAY)) {
                this.getViewModel().deleteCachedFile();
            }
        }
    }

    @Override
    public void onScrollChanged(int scrolledAmount)
    {
        // Without a host, the raw amount goes to the activity if it implements the scroll
        // listener. With a host, only a positive amount such as 40 hides the host's progress
        // indicator, while 0 or a negative amount leaves it as it is.
        IComponentHost host = this.getComponentHost();
        if (host == null) {
            if (this.getActivity() instanceof IOnPdfScrollChangeListener) {
                ((IOnPdfScrollChangeListener) this.getActivity()).onScrollChanged(scrolledAmount);
            }
        } else {
            if (scrolledAmount > 0) {
                host.setProgressVisible(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        this.loadingView = view.findViewById(R.id.wp_pdf_display_loading);

        Bundle extras = this.getArguments();
        IComponentHost host = this.getComponentHost();
        // The title is shown only when a host exists and the title is not blank.
        if (extras != null && host != null) {
            String title = extras.getString(KEY_TITLE);
            if (!StringUtils.isBlank(title)) {
                host.showTitle(title);
            }
        }

        File file = this.getViewModel().getFileLiveData().getValue();
        // The file must still exist, because after a deleteAfterDisplay load the value can point
        // at a deleted file; in that case the indicator is shown instead.
        if (file != null && file.exists()) {
            this.showPdf(Uri.fromFile(file));
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }
}
