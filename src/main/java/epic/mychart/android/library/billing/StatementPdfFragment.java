/*
 * Fetches a billing statement's PDF bytes, writes them to a temporary file and shows them in a
 * child PdfViewerFragment. onViewCreated reads the Statement from the arguments, then uses the
 * restored loaded flag and any file already held to decide whether to request the statement again
 * or reuse the file. A successful reply goes through onStatementLoaded and writePdfFile to
 * onPdfReady, which notifies an optional host listener and adds the viewer once. The viewer
 * reports back through IOnPdfLoadListener, and an unsupported PDF version offers a download that
 * first requests storage permission.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Displays the PDF of a billing Statement. Must be associated with a Statement object.
 */
public class StatementPdfFragment extends BaseFragment implements IOnPdfLoadListener
{
    /**
     * Saved-state key for mPdfLoaded. Only this flag survives recreation; the file does not.
     */
    private static final String BUNDLE_KEY_LOADED_PDF = "epic.mychart.loaded_pdf";

    /**
     * Temporary file that holds the statement PDF. It is created on the first write, reused by
     * later writes, and deleted once the viewer loads it or the fragment is destroyed.
     */
    private File mPdfFile;

    private boolean mPdfLoaded;
    private String mBillingAccountId;
    private BillSummary.BillingAccountType mAccountType;
    private Statement mStatement;
    private View mLoadingView;
    /**
     * Limits showPdfFragment to adding the viewer at most once per fragment instance. This flag is
     * not saved in the instance state.
     */
    private boolean mFragmentShown;
    private PdfReadyListener mListener;

    public interface PdfReadyListener
    {
        void onReady();
    }

    /**
     * Writes the input bytes to a pdf file
     * - Hides the loading spinner
     * - Calls onPdfReady()
     * @param buffer + the pdf file bytes to be written
     */
    private void writePdfFile(byte[] buffer)
    {
        // The flag is set and the spinner hidden before writing, so a failed write still leaves
        // mPdfLoaded true and the spinner hidden while an error alert shows.
        mPdfLoaded = true;
        mLoadingView.setVisibility(View.GONE);
        OutputStream pdfFile = null;
        try
        {
            if (mPdfFile == null)
            {
                mPdfFile = PdfViewerActivity.createPdfFile(getContext());
            }
            pdfFile = new FileOutputStream(mPdfFile);
            pdfFile.write(buffer);
            pdfFile.flush();
            onPdfReady();
        }
        catch (OutOfMemoryError e)
        {
            // OutOfMemoryError is caught on its own to show a memory-specific message. Any other
            // failure, including file creation, shows the generic loading error.
            displayOkAlertForFragment(epic.mychart.android.library.R.string.wp_billing_insufficientmemoryerror, 0, true, new Object[0]);
        }
        catch (Exception e)
        {
            displayOkAlertForFragment(epic.mychart.android.library.R.string.wp_billing_statementloadingerror, 0, true, new Object[0]);
        }
        finally
        {
            // The stream is passed here on every path, including when it is still null because
            // file creation failed.
            ActivityUtils.closeQuietly(pdfFile);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(epic.mychart.android.library.R.layout.wp_pdf_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mLoadingView = view.findViewById(epic.mychart.android.library.R.id.wp_pdf_display_loading);
        Bundle args = getArguments();
        if (args != null)
        {
            mStatement = args.getParcelable("epic.mychart.android.library.customactivities.WPPdfDisplayActivity#billingStatement");
            if (mStatement != null)
            {
                mBillingAccountId = mStatement.getBillingAccountId();
                mAccountType = mStatement.getBillingAccountType();
            }
        }

        if (mStatement != null && getActivity() != null)
        {
            String title = DateUtil.formatDate(getActivity(), mStatement.getStatementDate());
            getActivity().setTitle(title);
        }

        // Only the loaded flag is restored. mPdfFile and mFragmentShown are never saved, so they
        // keep their values only when this same instance is reused.
        if (savedInstanceState != null)
        {
            mPdfLoaded = savedInstanceState.getBoolean(BUNDLE_KEY_LOADED_PDF, false);
        }

        if (!mPdfLoaded) // New statements will always hit this case
        {
            loadStatement();
        }
        else if (mPdfFile != null)
        {
            onPdfReady();
        }
        else // mPdfLoaded without a mPdfFile is a fresh Activity on top of a retained Fragment - we need to get the statement again
        {
            loadStatement();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_KEY_LOADED_PDF, mPdfLoaded);
    }

    /**
     * Generates an instance of a StatementPdfFragment.
     * @param statement + the statement whose pdf is to be displayed
     * @return Returns a StatementPdfFragment object
     */
    static StatementPdfFragment newInstance(Statement statement)
    {
        // A null statement yields empty arguments, so onViewCreated finds no Statement and
        // loadStatement sends nothing.
        StatementPdfFragment result = new StatementPdfFragment();
        Bundle args = new Bundle();
        if (statement != null)
        {
            args.putParcelable("epic.mychart.android.library.customactivities.WPPdfDisplayActivity#billingStatement", statement);
        }
        result.setArguments(args);
        return result;
    }

    private void loadStatement()
    {
        //We must have an activity in order to make the async task for the statement
        if (mStatement != null && getActivity() instanceof MyChartActivity)
        {
            // The task is bound to the host activity, and service errors are passed to that
            // activity only while it is still attached.
            CustomAsyncTask wpAsyncTask = new CustomAsyncTask((MyChartActivity) getActivity(), new ResponseCallback()
            {
                @Override
                public void onWebServiceComplete(@Nullable Object result)
                {
                    handleResponse((String)result);
                }

                @Override
                public void onWebServiceError(@Nullable WebServiceResult result)
                {
                    if (getActivity() instanceof MyChartActivity)
                    {
                        ((MyChartActivity) getActivity()).handleServiceResponse(result, true);
                    }
                }

                private void handleResponse(String responseString)
                {
                    // The statement blob from the XML reply is passed on as raw bytes to be
                    // written to the file.
                    BillingStatementResponse billingStatementResponse = XmlUtils.parseObject(responseString, "BillingStatementResponse", BillingStatementResponse.class);
                    onStatementLoaded(billingStatementResponse.getStatementBlob());
                }
            });
            wpAsyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
            // The body comes from buildStatementRequest, which reads fields that onViewCreated set
            // from this same Statement.
            wpAsyncTask.executeRequest("billing/statement", buildStatementRequest(mStatement), -1);
        }
    }

    private void showPdfFragment()
    {
        FragmentManager fragmentManager = getChildFragmentManager();
        // The viewer is looked up by tag first, so a viewer already held by the child manager is
        // reused rather than duplicated. If that viewer is already added, it is pointed at the
        // file again instead of being added a second time.
        PdfViewerFragment fragment = (PdfViewerFragment) fragmentManager.findFragmentByTag("BillingStatementPdfFragment#PDFVIEWER");
        if (fragment == null)
        {
            fragment = PdfViewerFragment.newInstance(Uri.fromFile(mPdfFile));
        }
        if (!fragment.isAdded())
        {
            fragmentManager.beginTransaction().add(epic.mychart.android.library.R.id.wp_pdf_viewer, fragment, "BillingStatementPdfFragment#PDFVIEWER").commit();
        }
        else
        {
            fragment.reloadPdfFile(Uri.fromFile(mPdfFile));
        }
    }

    /**
     * Notifies the listener and calls showPdfFragment() if the Pdf fragment is not shown yet
     */
    private void onPdfReady()
    {
        // The listener is notified on every call, even when the viewer is already showing.
        if (mListener != null)
        {
            mListener.onReady();
        }
        if (!mFragmentShown)
        {
            showPdfFragment();
            mFragmentShown = true;
        }
    }

    static File getPdfFile(StatementPdfFragment fragment)
    {
        // Package-level accessor so that StoragePermissionCallback can reach the file. It returns
        // null before any write, and it can return a file already deleted after loading.
        return fragment.mPdfFile;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host becomes the listener only if it implements PdfReadyListener; otherwise no ready
        // notification is sent.
        if (context instanceof PdfReadyListener)
        {
            mListener = (PdfReadyListener) context;
        }
    }

    /**
     * Writes the input bytes to a statement pdf file if the loading is successful, or alerts otherwise
     * @param pdf + the pdf file as bytes to be written
     */
    private void onStatementLoaded(byte[] pdf)
    {
        writePdfFile(pdf);
    }

    /**
     * Generates the XML string for a request to get a statement.
     * @param statement + the statement whose XML string is to be generated
     * @return + Returns the XML string for the request to get the statement
     */
    private String buildStatementRequest(Statement statement)
    {
        // Returns an empty string if the writer throws, and loadStatement still sends that empty
        // body.
        String requestString = "";
        try
        {
            XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2012_Service);
            xmlWriter.startDocument();
            xmlWriter.startTag("BillingStatementRequest");
            xmlWriter.writeElement("BillingAccountID", mBillingAccountId);
            // As in the other billing requests, the account type is sent as the enum ordinal and
            // the patient index is left empty for non-patient users. The statement record ID is
            // sent as BillNumber.
            xmlWriter.writeElement("BillingAccountType", Integer.toString(mAccountType.ordinal()));
            String patientIndex = "";
            if (WPUser.getCurrentUserOrNew().isPatient())
            {
                patientIndex = Integer.toString(WPUser.getActiveIndex());
            }
            xmlWriter.writeElement("BillingPatientIndex", patientIndex);
            xmlWriter.writeElement("BillNumber", statement.getStatementRecordId());
            xmlWriter.endTag("BillingStatementRequest");

            xmlWriter.endDocument();
            requestString = xmlWriter.toString();
        }
        catch (IOException ignored)
        {

        }
        return requestString;
    }

    /**
     * Callback to indicate that the user chose to download the pdf
     */
    private void onDownloadClicked(DialogInterface dialog, int which)
    {
        // Hands this fragment to StoragePermissionCallback, which opens the held PDF file once
        // storage access is granted.
        PermissionUtil.requestPermission((MyChartActivity) getActivity(), PermissionGroup.STORAGE, new StoragePermissionCallback(this));
    }

    /**
     * Handler for the cancel button; it does nothing.
     */
    private static void doNothing(DialogInterface dialog, int which){}

    /**
     * Deletes the input file
     * @param file + the file to be deleted
     */
    private void deleteFile(@Nullable File file)
    {
        if(file != null && file.exists())
        {
            file.delete();
        }
    }

    @Override
    public void onDestroy()
    {
        // Removes the temporary file, if it still exists, when the fragment is destroyed.
        if (mPdfFile != null && mPdfFile.exists())
        {
            deleteFile(mPdfFile);
        }
        super.onDestroy();
    }

    @Override
    public void onLoaded() {
        // Deletes the temporary file as soon as the viewer reports it loaded. mPdfFile is not
        // cleared, so it keeps pointing at the deleted path.
        if (mPdfFile != null && mPdfFile.exists()) {
            deleteFile(mPdfFile);
        }
    }

    @Override
    public void onError(@NonNull PdfErrorCode pdfErrorCode) {
        // Both error kinds show an indefinite snackbar when a view exists. Only an unsupported PDF
        // version, with a file held, also offers a download dialog.
        View view = getView();
        if (view != null) {
            if (pdfErrorCode == PdfErrorCode.VERSION_NOT_SUPPORTED) {
                Snackbar.make(view, com.brivitra.patientengagement.pdfviewer.R.string.wp_pdf_viewer_version_error, Snackbar.LENGTH_INDEFINITE).show();
            } else {
                Snackbar.make(view, com.brivitra.patientengagement.pdfviewer.R.string.wp_pdf_viewer_load_error, Snackbar.LENGTH_INDEFINITE).show();
            }
        }

        if (pdfErrorCode == PdfErrorCode.VERSION_NOT_SUPPORTED && mPdfFile != null) {
            AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.createOrganizationAlert(getContext(),
                    ContextProvider.getInstance().getOrganizationContext(),
                    getString(R.string.wp_pdf_download_title),
                    getString(R.string.wp_pdf_download_message, MyChartManager.getApplicationName(getContext())),
                    Boolean.TRUE);
            // Yes requests storage permission to open the file; Cancel does nothing.
            alertDialogFragment.setPositiveButton(getString(R.string.wp_pdf_yes_download), (dialog, which) -> onDownloadClicked(dialog, which));
            alertDialogFragment.setNegativeButton(getString(R.string.wp_generic_cancel), (dialog, which) -> doNothing(dialog, which));
            alertDialogFragment.show(getParentFragmentManager(), null);
        }
    }
}
