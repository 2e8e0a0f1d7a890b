/*
 * Opens a billing document as a PDF, using a query parameter list passed in the launching intent.
 * The parameters are read in onLoginCreate, and the activity finishes at once if any required one
 * is blank. loadDocument is reached through onLoadFailed and asks the billing web service for the
 * document. The bytes come either inline in the response or through a second blob request made
 * with the returned ticket. On success, displayPdf picks a title from the document type, hands the
 * bytes to PdfViewerActivity and finishes this activity. Any failure shows an alert whose OK
 * button also finishes it.
 */
package epic.mychart.android.library.billing

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.brivitra.patientengagement.core.compat.getParcelableArrayListExtraCompat
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.guard
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.TitledMyChartActivity
import epic.mychart.android.library.customviews.PdfViewerActivity
import epic.mychart.android.library.general.WPUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.ActivityUtils
import epic.mychart.android.library.webapp.Parameter

internal class BillingDocumentLauncherActivity : TitledMyChartActivity() {

    /**
     * Filled only from the query parameters. Names missing from the intent keep their empty or
     * null defaults.
     */
    private var fileName: String? = null
    private var billSys: String = ""
    private var docID: String = ""
    private var docType: String = ""
    private var pesId: String? = null
    private var earId: String = ""
    private var blobKey: String = ""
    private lateinit var loadingView: View

    /**
     * Nothing is retained across recreation, so a restored activity starts over from the intent.
     */
    override fun restoreCustomInstance(data: Any?) = false

    override fun onActivityStateRestored(savedInstanceState: Bundle) {}

    override fun onLoadSucceeded() {
        // Intentionally blank
    }

    /**
     * Retrying a failed load goes straight back to the document request.
     */
    override fun onLoadFailed() {
        loadDocument()
    }

    override fun isDataLoaded() = false

    override fun hasRequiredData() = false

    override fun buildRetainedState(): Any? = null

    override fun onInitialize() {
        // The loading view stays visible until displayPdf or showLoadFailedDialog hides it.
        loadingView = requireViewById(R.id.Loading_Container)
        (requireViewById<TextView>(R.id.wp_loading_message)).setText(R.string.wp_document_loading_title)
        showLoading()
    }

    override fun onSaveState(savedInstanceState: Bundle) {}

    override fun getLayoutResource() = R.layout.wp_general_fragment_container

    // Read in onLoginCreate, as the base activity loads the data (loadDocument) once it returns.
    override fun onLoginCreate(savedInstanceState: Bundle?) {
        super.onLoginCreate(savedInstanceState)
        // Null entries and unknown names are skipped. If a name appears twice, the later value
        // wins.
        intent?.getParcelableArrayListExtraCompat("queryparameters", Parameter::class.java)?.filterNotNull()?.forEach {
            when (it.name) {
                "fileKey" -> blobKey = it.value
                "fileName" -> fileName = it.value
                "billSys" -> billSys = it.value
                "id" -> docID = it.value
                "type" -> docType = it.value
                "PesId" -> pesId = it.value
                "earId" -> earId = it.value
            }
        }

        // fileName and pesId are optional. The other five must all be non-blank. For example, a
        // missing earId finishes the activity before any request is sent.
        listOf(blobKey, docType, docID, billSys, earId).any { StringUtils.isBlank(it) }.let { anyBlank ->
            if (anyBlank) finish()
        }
    }

    private fun loadDocument() {
        val userContext = ContextProvider.get().getUserContext(WebServer.instance, WPUser.currentUser)
        val patientContext = ContextProvider.get().getPatientContext(WebServer.instance, WPUser.currentUser, WPUser.currentPatient)
        // The patient context is preferred, and the user context is used only when there is no
        // patient context.
        val context = patientContext ?: userContext

        BillingWebServiceLocator.getFactory().createWebService(
            context,
            blobKey,
            docType,
            docID,
            billSys,
            earId,
            pesId,
            true
        ).setCompleteHandler { documentBytes ->
            val extension = documentBytes.fileExtension?.lowercase()
            when {
                // The extension is lowercased first, so "PDF" passes. A null extension fails this
                // test and is reported as an error.
                extension != "pdf" -> onDocumentError(null)
                documentBytes.data != null -> displayPdf(documentBytes.data, documentBytes.decryptedDocID)
                // With no inline data and no ticket, there is nothing left to fetch.
                StringUtils.isBlank(documentBytes.blobResourceTicket) -> onDocumentError(null)
                else -> GeneratedBlobResourceWebServiceAPI.get()
                    .getBlobResource(context, documentBytes.blobResourceTicket, null)
                    .setCompleteHandler { onDocumentBytes(documentBytes, it) }
                    .setErrorHandler { onDocumentError(null) }
                    .run()
            }
        }.setErrorHandler {
            onDocumentError(it)
        }.run()
    }

    private fun onDocumentError(error: WebServiceFailedException?) {
        // A callback that arrives after the activity began finishing or was destroyed is dropped
        // instead of showing a dialog.
        if (guard(!isFinishing && !isDestroyed) != null) return
        showLoadFailedDialog()
    }

    private fun onDocumentBytes(documentBytes: GetBillingDocumentResponse, documentData: ByteArray) {
        displayPdf(documentData, documentBytes.decryptedDocID)
    }

    private fun displayPdf(data: ByteArray, decryptedDocID: String?) {
        if (guard(!isFinishing && !isDestroyed) != null) return
        // The title depends on the document type. For example, type "2" with a blank pesId gives
        // the letter title, and with a pesId gives the dental estimate title. Type "3" with
        // decryptedDocID "123" formats the receipt title with "123".
        val documentTitle = when (docType) {
            "1" -> getString(R.string.wp_billing_document_statement_title)
            "2" -> if (StringUtils.isBlank(pesId)) {
                getString(R.string.wp_billing_document_letter_title)
            } else {
                getString(R.string.wp_billing_document_dental_estimate_title)
            }
            "3" -> {
                if (StringUtils.isBlank(decryptedDocID)) {
                    getString(R.string.wp_billing_document_receipt_default_title)
                } else {
                    getString(R.string.wp_billing_document_receipt_title, decryptedDocID)
                }
            }
            else -> getString(R.string.wp_billing_document_default_title)
        }

        hideLoading()
        // The viewer is started before finish, so this launcher leaves the back stack.
        startActivity(PdfViewerActivity.createIntent(baseContext, data, documentTitle, true, true, "")).also {
            title = documentTitle
            ActivityUtils.updateStatus("")
        }
        finish()
    }

    private fun showLoading() {
        loadingView.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    private fun showLoadFailedDialog() {
        hideLoading()
        val dialog = AlertUtil.createOrganizationAlert(
            this,
            ContextProvider.getCurrentContext(),
            null,
            getString(R.string.wp_document_center_load_Failed, WebServer.getCurrentOrNew().myChartBrandName),
            true
        )
        // Dismissing the alert also ends the activity, because there is no document to show behind
        // it.
        dialog.setOkButton(this) { _, _ ->
            dialog.dismiss()
            finish()
        }
        dialog.show(supportFragmentManager, null)
    }
}
