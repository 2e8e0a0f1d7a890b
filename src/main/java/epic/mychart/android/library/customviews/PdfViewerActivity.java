// The library's PDF screen: shows a PDF file from the app's cache with PdfViewerFragment; a PDF
// received as bytes is first written to a file that createPdfFile gives.
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;

import epic.mychart.android.library.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfViewerActivity extends MediaDownloadActivity {

    private static final String EXTRA_PDF_FILE = "epic.mychart.android.library.customviews.PdfViewerActivity#pdfFile";
    private static final String EXTRA_TITLE = "epic.mychart.android.library.customviews.PdfViewerActivity#title";

    /**
     * @return the intent that shows the PDF's bytes (written to a file from createPdfFile) under the title;
     * the two flags and the document id are not read by this screen. Null if the file can't be written.
     */
    public static Intent createIntent(Context context, byte[] data, String title, boolean canDownload, boolean canShare, String documentId) {
        try {
            File file = createPdfFile(context);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            return new Intent(context, PdfViewerActivity.class).putExtra(EXTRA_PDF_FILE, file.getPath()).putExtra(EXTRA_TITLE, title);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Creates a new empty file in the app's cache directory for a PDF to be written to.
     */
    public static File createPdfFile(Context context) throws IOException {
        return File.createTempFile("document", ".pdf", context.getCacheDir());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_activity_frame;
    }

    @Override
    protected void onInitialize() {
        String path = getIntent().getStringExtra(EXTRA_PDF_FILE);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        if (path != null && getSupportFragmentManager().findFragmentById(R.id.wp_frame) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.wp_frame, PdfViewerFragment.newInstance(Uri.fromFile(new File(path))))
                    .commit();
        }
    }
}
