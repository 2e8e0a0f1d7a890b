/*
 * Loads one AVS attachment from the web service and shows it in an embedded PdfFragment, with an
 * optional save action. onCreate reads the patient context, document id, org id and titles from
 * the arguments bundle. onCreateView then starts the attachment fetch, and onAttachmentLoaded
 * either uses the inline bytes or fetches them by blob ticket before showPdf builds the viewer.
 * The attachment and pdfBytes fields are shared state: showPdf, exportPdf and the save result
 * callback all need pdfBytes and do nothing while it is null. A load failure goes to the
 * AvsLoadCallback set through setCallback; without one, the fragment shows a toast and navigates
 * back.
 */
package com.brivitra.patientengagement.visits.fragments

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.R as CoreR
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.utilities.AuditUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.documents.GeneratedAttachmentWebServiceAPI
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI
import com.brivitra.patientengagement.core.utilities.documents.models.Attachment
import com.brivitra.patientengagement.core.utilities.documents.models.DocumentResponse
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.visits.AvsRequests
import com.brivitra.patientengagement.visits.R
import com.brivitra.patientengagement.visits.models.AvsLoadCallback
import java.io.FileNotFoundException

/**
 * Displays an AVS document as a PDF using the shared [PdfFragment] component.
 */
class AvsPdfFragment : Fragment(), IOnDownloadFileListener, IRemoteOrganizationSupport {

    override fun isRemoteSessionSupported(): Boolean = true

    private var patientContext: PatientContext? = null
    /**
     * Empty until onCreate replaces it with the argument value, which is null if the key is
     * absent.
     */
    private var dcsId: String? = ""
    private var orgId: String? = ""
    /**
     * Computed once in onCreate from orgId and passed to fetchAttachment alongside orgId.
     */
    private var hasOrgId = false
    private var documentTitle: String? = ""
    private var activityTitle: String? = ""

    private var loadingView: View? = null
    /**
     * The viewer added in showPdf. It stays null until then, so onConfigurationChanged has no
     * effect before the PDF is shown.
     */
    private var pdfFragment: PdfFragment? = null

    /**
     * Set by onAttachmentLoaded; showPdf and exportPdf return early while it is null.
     */
    private var attachment: Attachment? = null
    /**
     * The PDF content, taken either inline from the attachment or from the blob-ticket request.
     */
    private var pdfBytes: ByteArray? = null

    /**
     * When set, load failures are reported here instead of through the toast-and-back fallback in
     * handleLoadError.
     */
    private var callback: AvsLoadCallback? = null

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created. It is handed to downloadFile in exportPdf, and on RESULT_OK
     * it writes pdfBytes to the URI returned in the result.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A missing result URI, a detached fragment or absent bytes ends the callback
                // silently, without a toast.
                val uri = result.data?.data ?: return@registerForActivityResult
                val activity = activity ?: return@registerForActivityResult
                val bytes = pdfBytes ?: return@registerForActivityResult
                try {
                    // Opens the URI in write mode. A FileNotFoundException here shows the failure
                    // toast; other exception types are not caught in this block.
                    val pfd = activity.applicationContext.contentResolver
                        .openFileDescriptor(uri, "w")
                    FileUtil.writeBytesToDescriptor(pfd, bytes)
                    ToastUtil.makeText(activity, CoreR.string.wp_file_download_saved, Toast.LENGTH_SHORT).show()
                } catch (e: FileNotFoundException) {
                    ToastUtil.makeText(activity, CoreR.string.wp_file_download_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }

    /**
     * Only failures reported after this call reach the callback; BedsideAvsFragment sets it
     * immediately after create.
     */
    fun setCallback(callback: AvsLoadCallback?) {
        this.callback = callback
    }

    /**
     * A configuration change tells the embedded PDF viewer that its host went away, so it renders
     * its pages again for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        pdfFragment?.onHostDetached()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment has no arguments, so instances need to be
        // built through create.
        val args = requireArguments()
        patientContext = args.getParcelable(KEY_PATIENT_CONTEXT)
        dcsId = args.getString(KEY_DCS_ID)
        orgId = args.getString(KEY_ORG_ID)
        hasOrgId = !StringUtils.isBlank(orgId)
        documentTitle = args.getString(KEY_DOCUMENT_TITLE)
        activityTitle = args.getString(KEY_ACTIVITY_TITLE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.avs_pdf_fragment, container, false)
        loadingView = view.findViewById(R.id.wp_avs_pdf_fragment_loadingview)
        // The loading view stays visible until showPdf hides it; the error paths leave it as it
        // is.
        loadingView?.visibility = View.VISIBLE
        // Needed for onCreateOptionsMenu to be called so the save item can be added.
        setHasOptionsMenu(true)

        // The fetch starts on every onCreateView, so recreating the view requests the attachment
        // again. Success continues in onAttachmentLoaded, and any error goes straight to
        // handleLoadError.
        GeneratedAttachmentWebServiceAPI.getInstance()
            .fetchAttachment(
                patientContext,
                dcsId,
                orgId,
                hasOrgId,
                true,
                true,
            )
            .onSuccess { response -> onAttachmentLoaded(response) }
            .onError { handleLoadError() }
            .run()

        return view
    }

    fun onRemoteSessionStarted() {
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val myChartRefAPI = ComponentAPIProvider.getInstance()
            .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

        // The save item is added only while IMyChartRefComponentAPI is registered. The findItem
        // check skips inflating when the menu already holds the item, which prevents a duplicate.
        if (myChartRefAPI != null && menu.findItem(R.id.wp_save_menu_item) == null) {
            inflater.inflate(R.menu.wp_save_menu_option, menu)
            UiUtil.applyMenuTheme(context, menu, ContextProvider.getTheme())
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val myChartRefAPI = ComponentAPIProvider.getInstance()
            .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

        // Mirrors onCreateOptionsMenu: the save item is handled only while that component API is
        // available, and other items fall through to the default.
        if (myChartRefAPI != null && item.itemId == R.id.wp_save_menu_item) {
            exportPdf()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onFailure() {
        // Called by downloadFile, which receives this fragment as its listener. requireContext
        // throws if the fragment is detached when the failure arrives.
        ToastUtil.makeText(requireContext(), CoreR.string.wp_file_download_failed, Toast.LENGTH_SHORT).show()
    }

    override fun onSuccess() {
        // A successful download is audited only when a document id is present, tagged with the DCS
        // mnemonic. The check makes dcsId non-null for the !! below.
        if (!StringUtils.isNullOrEmpty(dcsId)) {
            val entry = AuditUtil.createEntry(AuditUtil.E1MEntryType.DOCUMENT_DETAILS_DOWNLOADED)
            entry.addMnemonic("DCS", dcsId!!)
            AuditUtil.sendAuditEntry(entry)
        }
    }

    // region Private helpers

    private fun onAttachmentLoaded(response: DocumentResponse) {
        // Inline data takes priority, so no second request is made when the attachment carries
        // bytes. Otherwise a blob ticket triggers a second fetch, and with neither the load counts
        // as failed.
        val att = response.attachment
        attachment = att

        val data = att.data
        if (data != null) {
            pdfBytes = data
            showPdf()
            return
        }

        val ticket = att.blobResourceTicket
        if (ticket != null) {
            // Uses the same patient context and orgId as the attachment request, and continues
            // into the same showPdf path as inline data.
            GeneratedBlobResourceWebServiceAPI.getInstance()
                .getBlobResource(patientContext, ticket, orgId)
                .onSuccess { bytes ->
                    pdfBytes = bytes
                    showPdf()
                }
                .onError { handleAttachmentError(it) }
                .run()
        } else {
            handleLoadError()
        }
    }

    private fun handleLoadError() {
        // With a callback set, the host decides how to react. Otherwise the fragment shows a toast
        // and goes back through the activity's back dispatcher. If it is detached and has no
        // callback, nothing happens.
        val cb = callback
        if (cb != null) {
            cb.onLoadFailed()
        } else {
            val act = activity
            if (act != null) {
                Toast.makeText(act, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show()
                act.onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    private fun handleAttachmentError(error: WebServiceFailedException) {
        handleLoadError()
    }

    private fun showPdf() {
        // Runs before the null checks, so the spinner is hidden even if nothing ends up being
        // shown.
        loadingView?.visibility = View.GONE

        val att = attachment ?: return
        val bytes = pdfBytes ?: return
        // Records a document view each time showPdf succeeds in reaching this point, before the
        // viewer is built.
        trackView(att.dcsID)

        val title = getActivityTitle()
        // Building the viewer or committing the transaction can throw, for example after the
        // fragment's state is saved. Failures go through the same handling as a load error.
        try {
            val fragment = PdfFragment.fromBytes(requireContext(), bytes, title, true)
            pdfFragment = fragment
            childFragmentManager.beginTransaction()
                .replace(R.id.wp_avs_pdf_fragment, fragment)
                .commit()
            // Also inside the try block, so an exception from opening the encounter screen is
            // treated as a load error as well.
            openInMyChartNow()
        } catch (e: Exception) {
            handleLoadError()
        }
    }

    private fun exportPdf() {
        // If the fragment is detached or the attachment or bytes are not yet loaded, the menu
        // action does nothing.
        val act = activity ?: return
        val att = attachment ?: return
        val bytes = pdfBytes ?: return

        val myChartRefAPI = ComponentAPIProvider.getInstance()
            .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
        // The file name comes from resolveTitle and may be null. This fragment is passed as the
        // listener that receives onSuccess or onFailure.
        myChartRefAPI?.downloadFile(act, resultLauncher, resolveTitle(), "pdf", bytes, false, this)
    }

    private fun openInMyChartNow() {
        // Plain PatientContext instances skip this step; only an EncounterContext opens the
        // encounter screen, tagged with "WB_AVS".
        val encounterContext = patientContext as? EncounterContext ?: return

        val myChartNowApi = ComponentAPIProvider.getInstance().getComponentAPI(
            ComponentAPIKey.MyChartNow,
            IMyChartNowComponentAPI::class.java,
        )
        myChartNowApi?.openEncounterActivity(requireContext(), encounterContext, "WB_AVS")
    }

    /**
     * Sends a view-tracking request with the app's user agent, or an empty string when the
     * Application component is absent. The encounter identifiers are sent only for an
     * EncounterContext and are empty otherwise. A null dcsID sends no request.
     */
    private fun trackView(dcsID: String?) {
        val appComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java,
        )
        val userAgent = appComponentAPI?.userAgent ?: ""
        if (dcsID != null) {
            var csn = ""
            var secondaryIdentifier = ""
            val encounterContext = patientContext as? EncounterContext
            if (encounterContext != null) {
                csn = encounterContext.encounter?.identifier ?: ""
                secondaryIdentifier = encounterContext.encounter?.secondaryIdentifier ?: ""
            }
            AvsRequests.getInstance()
                .trackDocumentView(patientContext, userAgent, dcsID, csn, secondaryIdentifier)
                .run()
        }
    }

    /** Returns the document title, falling back to the attachment's label */
    private fun resolveTitle(): String? = when {
        // Example: a blank documentTitle with the attachment label "Visit Summary" gives "Visit
        // Summary"; if both are blank the result is null.
        !StringUtils.isBlank(documentTitle) -> documentTitle
        attachment != null && !StringUtils.isBlank(attachment?.label) -> attachment?.label
        else -> null
    }

    /** Returns the title shown in the toolbar for this PDF screen */
    private fun getActivityTitle(): String? {
        // A non-blank activityTitle wins. Otherwise the toolbar falls back to the same title used
        // for the saved file name.
        return if (!StringUtils.isBlank(activityTitle)) activityTitle else resolveTitle()
    }

    // endregion

    companion object FACTORY {

        /**
         * Bundle keys shared by create and onCreate; changing one of them on only one side breaks
         * argument reading.
         */
        private const val KEY_PATIENT_CONTEXT = "KEY_PATIENT_CONTEXT"
        private const val KEY_DCS_ID = "KEY_DCS_ID"
        private const val KEY_ORG_ID = "KEY_ORG_ID"
        private const val KEY_DOCUMENT_TITLE = "KEY_DOCUMENT_TITLE"
        private const val KEY_ACTIVITY_TITLE = "KEY_ACTIVITY_TITLE"

        /**
         * dcsId and documentTitle are non-null here, but the fields stay nullable because
         * Bundle.getString can return null.
         */
        fun create(
            patientContext: PatientContext?,
            dcsId: String,
            orgId: String?,
            documentTitle: String,
            activityTitle: String?,
        ): AvsPdfFragment {
            val args = Bundle()
            args.putParcelable(KEY_PATIENT_CONTEXT, patientContext)
            args.putString(KEY_DCS_ID, dcsId)
            args.putString(KEY_ORG_ID, orgId)
            args.putString(KEY_DOCUMENT_TITLE, documentTitle)
            args.putString(KEY_ACTIVITY_TITLE, activityTitle)
            return AvsPdfFragment().apply { arguments = args }
        }
    }
}
