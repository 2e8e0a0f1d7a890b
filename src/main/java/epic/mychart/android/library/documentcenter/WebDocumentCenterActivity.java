/*
 * Shows the document center page in a web view and, when a link carrying a dcsid query parameter
 * is opened, hands the document off as an in-app deep link instead of loading it in the page.
 * readIntentExtras sets the button type, title and loading view, then starts the "documentcenter"
 * web session with no extra parameters. onInitialize later applies the stored title.
 * openPdfIfNeeded is the branch point: it returns true when it has taken over the link and false
 * to leave the link alone.
 */
package epic.mychart.android.library.documentcenter;

import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Displays a web view with Document Center loaded
 */
public class WebDocumentCenterActivity extends JavaScriptWebViewActivity {
    @Override
    protected boolean shouldUseDownloadListener() {
        return false;
    }

    @Override
    protected void readIntentExtras(Intent extras) {
        super.readIntentExtras(extras);

        buttonType = 1;
        webTitle = BaseFeatureType.MY_DOCUMENTS.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);
        startWebSession("documentcenter", null, true);
    }

    @Override
    protected void onInitialize() {
        setTitle(webTitle);
    }

    @Override
    protected boolean openPdfIfNeeded(final Uri url) {

        // Both parameter names are matched case-sensitively by Uri; a link without dcsid skips the
        // whole block and returns false.
        String dcsId = url.getQueryParameter("dcsid");
        String docExt  = url.getQueryParameter("docExt");
        if (dcsId != null) {
            Map<String, String> params = new HashMap<>();
            params.put("dcsId", dcsId);
            // The extension is forwarded under the key dcsExt, and only when it is non-empty, so
            // an extensionless document's deep link carries just dcsId.
            if (!TextHelper.isEmpty(docExt)) {
                params.put("dcsExt", docExt);
            }

            WebServer webServer = WebServer.getCurrentServer();
            String deepLinkStringToOpen;

            // Example: ?dcsid=42&docExt=TIF matches case-insensitively, so with a current server
            // whose licence flag is set the link goes to TIFF_ATTACHMENT with {dcsId=42,
            // dcsExt=TIF}. With no current server, the flag unset, or docExt=pdf, it goes to
            // OPEN_ATTACHMENT instead.
            if(("tiff".equalsIgnoreCase(docExt) || "tif".equalsIgnoreCase(docExt)) && webServer != null && webServer.getHasAcordexLicense()) {
                //If customer has acordex, open tiff deep link.
                deepLinkStringToOpen =
                        DeepLinkManager.getDeepLinkUrl("epichttp://",
                                DeepLinkFeatureIdentifier.TIFF_ATTACHMENT, params);
            } else {
                //In all other cases, try to open an attachment.
                deepLinkStringToOpen = DeepLinkManager.getDeepLinkUrl("epichttp://",
                        DeepLinkFeatureIdentifier.OPEN_ATTACHMENT, params);
            }

            // Runs the built deep link from this activity, and returning true reports the link as
            // handled here.
            DeepLinkManager.executeUrl(this, deepLinkStringToOpen);
            return true;
        }

        return false;
    }
}
