package epic.mychart.android.library.testresults.detailsections;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.customviews.PhotoViewerActivity;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.FeatureParameter;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.TestScan;
import epic.mychart.android.library.testresults.interfaces.TestResultListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.ColorHelper;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.TextHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScanImagesSection extends DetailSection<TestResultDetail> {

    /**
     * Lowercase extensions only; callers normalize the scan's extension before matching against
     * this list.
     */
    private static final String[] previewableExtensions = {
            "jpg",
            "jpeg",
            "png",
            "pdf",
            "tif", // we don't really know if they are really previewable until we determine if the DCS license is available
            "tiff"
    };

    /**
     * Held weakly so a section kept by a view does not keep the listener alive; it stays null when
     * no listener was given.
     */
    private WeakReference<TestResultListener> listener;
    /**
     * Set only for scans from an external organization, and then passed as the "org" parameter of
     * the TIFF deep link.
     */
    private String externalOrgId = null;

    /**
     * Date text of the most recently added scan row.
     */
    private String scanDateText = "";

    /**
     * @param data The test result detail
     * @param listener test result listener to be used for callback
     */
    public ScanImagesSection(TestResultDetail data, @Nullable TestResultListener listener) {
        super(data, listener);
        OrganizationInfo organization = data.getOrganization();
        if (organization != null && organization.isExternal()) {
            externalOrgId = organization.getOrganizationID();
        }
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
        }
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailItemRow detailItemRow = new TestResultDetailItemRow(context);

        // Add the scans, if applicable.
        if (hasScans()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Tracks the first row so that only it has its top separator hidden.
            boolean isFirst = true;

            for (final TestScan scan : data.getScans().getList()) {
                View imageRow = inflater.inflate(R.layout.wp_tes_scan_image_row, detailItemRow, false);

                loadScanThumbnail((ImageView) imageRow.findViewById(R.id.wp_testresult_scan_image), scan);

                TextView scanDate = (TextView) imageRow.findViewById(R.id.wp_testresult_scan_on);
                // Each row's open or download formats its own scan's date for the file name.
                scanDateText = formatScanDate(context, scan);
                scanDate.setText(scanDateText);

                // Right-to-left layouts mirror the arrow horizontally so it points the way text
                // runs.
                if (context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                    imageRow.findViewById(R.id.wp_testresult_scan_image_arrow).setScaleX(-1);
                }
                imageRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openScan(v, scan);
                    }
                });

                if (isFirst) {
                    imageRow.findViewById(R.id.wp_testresult_scan_image_separator).setVisibility(View.GONE);
                    isFirst = false;
                }

                detailItemRow.addItemView(imageRow);
            }
        }

        // add the FDI link, if applicable
        if (hasFdiLink()) {
            View fdiLinkView = createFdiLink(context);
            fdiLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchContextualFdi(context);
                }
            });
            detailItemRow.addItemView(fdiLinkView);

        }
        return detailItemRow;
    }

    /**
     * Formats a scan to a string to be used as it's title.
     * @param context The activity context.
     * @param scan The scan.
     * @return The string representation of the scan.
     */
    private String formatScanDate(Context context, TestScan scan) {
        Date scanDate = scan.getScanDate();
        String formattedDate = DateUtil.formatDateWithType(context, scanDate, DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME);
        return context.getString(R.string.wp_test_results_scanned_image_date, formattedDate);
    }

    /**
     * Downloads the provided scan.
     * @param v The sender of this request.
     * @param scan The scan to be downloaded.
     */
    private void downloadScan(View v, TestScan scan) {
        if (v.getContext() instanceof MyChartActivity) {
            final MyChartActivity myChartActivity = (MyChartActivity)v.getContext();

            // Falls back to the scan's own name when no date text was produced.
            String scanText = formatScanDate(v.getContext(), scan);
            String fileName = StringUtils.isBlank(scanText) ? scan.getName() : scanText;
            DeviceUtil.downloadFile(
                    myChartActivity,
                    null,
                    fileName,
                    scan.getFileExtension(),
                    scan.getData(),
                    new DeviceUtil.DownloadCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess() {
                            // Only a successful download is reported; onStart and onFailure do not
                            // report it.
                            ActivityUtils.onScanDownloaded(scan.getId());
                        }

                        @Override
                        public void onFailure() {
                            // The snackbar is anchored to the tapped row, so the view must still
                            // be attached when the callback runs.
                            Snackbar.make(v,
                                    R.string.wp_file_download_error,
                                    Snackbar.LENGTH_SHORT).show();
                        }
                    }
            );
        }
    }

    /**
     * The action to perform when the user presses the 'yes' button on the alert dialog.
     *
     * @param v     The sender of this request.
     * @param scan  The scan.
     * @param dialog    The dialog.
     * @param which     The button pressed.
     */
    private void onPreviewConfirmed(View v, TestScan scan, DialogInterface dialog, int which) {
        downloadScan(v, scan);
    }

    /**
     * Determines if a preview can be generated/shown, and loads the thumbnail.
     * @param scanImageView The image view to contain the thumbnail.
     * @param scan The scan.
     */
    private void loadScanThumbnail(ImageView scanImageView, TestScan scan) {
        // Scans that cannot be previewed keep the layout's default image.
        if (canPreviewInApp(scan)) {
            String extension = TextHelper.normalizeString(scan.getFileExtension());
            switch (extension) {
                case "pdf":
                    scanImageView.setImageResource(R.drawable.wp_pdf_icon);
                    break;
                case "tiff":
                case "tif":
                    scanImageView.setImageResource(R.drawable.wp_tiff_icon);
                    break;
                default:
                    // The dimension resource is a float in pixels; it is rounded to whole pixels
                    // for decoding.
                    int previewImageSize = Math.round(scanImageView.getResources().getDimension(R.dimen.wp_testdetail_scan_image_width_height));
                    Bitmap previewImage = BitmapUtil.decodeScaledBitmap(scan.getData(), previewImageSize);
                    // A scan whose data cannot be decoded keeps the default image and does not
                    // fail.
                    if (previewImage != null) {
                        scanImageView.setImageBitmap(previewImage);
                    }
            }
        }
    }

    /**
     * Determines if the scan can be previewed using MyChart.
     *
     * @param scan The scan.
     * @return True if we know for sure that we can preview the scan in MyChart; false, otherwise.
     */
    private boolean canPreviewInApp(TestScan scan) {
        // TIFF is in the previewable list, yet it passes only when a DCS id exists; every other
        // extension must be in the list.
        String extension = TextHelper.normalizeString(scan.getFileExtension());

        // tiff scans are a special case, so we need to deal with them in a special way here
        if (extension.equals("tif") || extension.equals("tiff")) {
            // if we have a DCS attachment id, we can preview that in Acordex
            return !TextHelper.isEmpty(scan.getDcsId());
        } else {
            return Arrays.asList(previewableExtensions).contains(extension);
        }
    }

    /**
     * Opens the image based on the scan type.
     * @param v The sender of this request.
     * @param scan The scan.
     */
    private void openScan(View v, TestScan scan) {
        if (canPreviewInApp(scan)) {
            String extension = TextHelper.normalizeString(scan.getFileExtension());
            // even though we can show a thumbnail for tiff scans, we cannot do so in the app, so
            // we have to deal with missing data/missing license by only showing a dialog
            if (extension.equals("tif") || extension.equals("tiff")) {
                // if we have a DCS attachment id, we can preview that in Acordex
                WebServer currentServer = WebServer.getCurrentServer();
                // Without a server or an Acordex license the TIFF cannot be opened, so the user is
                // offered a download instead.
                if (currentServer != null && currentServer.getHasAcordexLicense()) {
                    HashMap<String, String> contextParamsMap = new HashMap<>();
                    contextParamsMap.put("dcsId", scan.getDcsId());
                    if (! StringUtils.isBlank(externalOrgId)) {
                        contextParamsMap.put("org", externalOrgId);
                    }
                    // Builds an epichttp deep link carrying dcsId, plus org for external
                    // organizations.
                    String deepLink = DeepLinkManager.getDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.TIFF_ATTACHMENT, contextParamsMap);
                    DeepLinkManager.executeUrl(v.getContext(), deepLink);
                } else {
                    if (listener != null) {
                        // listener.get() may return null once the listener has been collected; the
                        // shown code checks only the reference itself.
                        listener.get().onTestScanSelected(scan);
                    }
                    // ask for confirmation to download the file
                    showPreviewUnavailableDialog(v, scan);
                }
            } else {
                // Same file-name rule as in downloadScan: this scan's date text, or else
                // the scan's name.
                String scanText = formatScanDate(v.getContext(), scan);
                String fileName = StringUtils.isBlank(scanText) ? scan.getName() : scanText;

                if (extension.equals("pdf")) {
                    Intent showPdf = PdfViewerActivity.makeIntent(v.getContext(), scan.getData(), fileName, true, true, scan.getId());
                    v.getContext().startActivity(showPdf);
                    ActivityUtils.onScanViewed(scan.getId());
                } else { // we can preview all other file types using image preview
                    // With no URI nothing opens and no view is recorded.
                    Uri imageUri = ActivityUtils.getUriForData(v.getContext(), scan.getData());
                    if (imageUri != null) {
                        Intent photoIntent = PhotoViewerActivity.makeIntent(v.getContext(),
                                imageUri.getPath(), true, true,
                                scan.getId(), fileName);
                        v.getContext().startActivity(photoIntent);
                        ActivityUtils.onScanViewed(scan.getId());
                    }
                }
            }
        } else {
            // With && binding tighter than ||, this is true when there is data or there is an
            // extension; only a scan with neither triggers a refresh.
            if (scan.getData() != null && scan.getData().length != 0 || !TextHelper.isEmpty(scan.getFileExtension())) {
                if (listener != null) {
                    listener.get().onTestScanSelected(scan);
                }
                showPreviewUnavailableDialog(v, scan);
            } else {
                if (listener != null) {
                    // A scan with no data and no extension asks the listener to reload instead of
                    // showing a dialog.
                    listener.get().onRefresh();
                }
            }
        }
    }

    /**
     * Shows the dialog to tell the user that the document cannot be previewed with MyChart.
     * @param v The sender of this request.
     * @param scan The scan.
     */
    private void showPreviewUnavailableDialog(final View v, final TestScan scan) {
        Context context = v.getContext();
        // The dialog needs a FragmentManager; from any other context the tap does nothing.
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        AlertUtil.AlertDialogFragment dialog = AlertUtil.createAlert(
                context,
                WebServer.getCurrentTheme(),
                "",
                context.getString(R.string.wp_generic_unable_to_preview_document_android),
                true);
        // Yes downloads the scan; No just dismisses the dialog.
        dialog.setPositiveButton(context.getString(R.string.wp_generic_yes), (dialogInterface, which) -> onPreviewConfirmed(v, scan, dialogInterface, which));
        dialog.setNegativeButton(context.getString(R.string.wp_generic_no), null);

        dialog.show(((FragmentActivity)context).getSupportFragmentManager(), null);
    }

    /**
     * Launches a contextual FDI.
     * @param context The activity context.
     */
    private void launchContextualFdi(Context context) {
        List<FeatureParameter> featureParams = new ArrayList<>(2);
        // Both parameters carry the same first argument "1"; the order id is sent as ORD and the
        // result date as DAT.
        FeatureParameter orderParameter = new FeatureParameter("1", "ORD", data.getOrderId());
        FeatureParameter dateParameter = new FeatureParameter("1", "DAT", data.getResultDate());
        featureParams.add(orderParameter);
        featureParams.add(dateParameter);

        CustomFeature customFeature = new CustomFeature();
        customFeature.setFdi(data.getFdi(), false);
        customFeature.setFeatureType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);
        // The cast assumes the row's context is an Activity.
        customFeature.launch((Activity)context, featureParams, data.getOrganization());
    }

    /**
     * Creates the FDI link.
     * @param context The activity context.
     * @return Returns a text view containing the link for the FDI.
     */
    private TextView createFdiLink(Context context) {
        TextView itemBody = new TextView(context);
        itemBody.setTextAppearance(context, R.style.WP_Text_Body);
        itemBody.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        itemBody.setText(CustomStrings.getString(context, CustomStrings.StringType.TEST_RESULT_DETAIL_FDI_ROW_BODY));
        itemBody.setTextColor(ColorHelper.getColor(context, R.color.wp_text_link));
        itemBody.setPaintFlags(itemBody.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return itemBody;
    }


    /**
     * Returns if this has a contextual FDI link.
     * @return True if a contextual FDI is associated with the test results; false, otherwise.
     */
    private boolean hasFdiLink() {
        return ! TextHelper.isEmpty(data.getFdi());
    }

    /**
     * Returns True if the test result has scans; false, otherwise.
     * @return If the test result has scans, true is returned; otherwise, false.
     */
    private boolean hasScans() {
        // Every level is checked because hasScans() may be true while the scan list is null or
        // empty; MoreDataSection covers that case.
        return data.hasScans() &&
                data.getScans() != null &&
                data.getScans().getList() != null &&
                ! data.getScans().getList().isEmpty();
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public String getHeaderTitle(Context context) {
        return context.getString(R.string.wp_testdetail_images_row_title);
    }

    @Override
    public boolean hasContent() {
        // The section shows if there is either an FDI link or at least one scan.
        return hasFdiLink() || hasScans();
    }
}
