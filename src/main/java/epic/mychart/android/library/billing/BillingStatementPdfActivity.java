package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 * Displays the PDF of a billing statement
 */
public class BillingStatementPdfActivity extends TitledMyChartActivity implements StatementPdfFragment.PdfReadyListener, IOnPdfScrollChangeListener {
    private Statement statement;

    StatementPdfFragment fragment;
    /**
     * A successful "viewed" report sets the activity result to 1 so the caller can tell the
     * statement was marked viewed. A failure leaves the result unchanged.
     */
    private BillingRequests.StatementViewedCallback listener = new BillingRequests.StatementViewedCallback() {
        /**
         * Method to handle the successful request
         */
        @Override
        public void onViewed() {
            setResult(1);
        }


        /**
         * Method to handle the failed request
         */
        @Override
        public void onFailure() {
            // Do nothing
        }
    };

    /**
     * Marks the statement as viewed
     */
    private void openStatementPdf() {
        // The statement is marked viewed only once the PDF fragment reports it is ready, through
        // onReady, not when the activity starts.
        BillingRequests.markStatementViewed(statement, listener);
    }

    /**
     * Returns an intent for the BillingStatementPdfActivity.
     * @param context the current Context
     * @param statement the statement to display the PDF for
     * @return the intent
     */
    public static Intent createIntent(Context context, Statement statement){
        Intent intent = new Intent(context, BillingStatementPdfActivity.class);
        // A null statement leaves out the extra, so handleIntentExtras later reads null.
        if(statement != null){
            // This key must match the one read in handleIntentExtras.
            intent.putExtra("epic.mychart.android.library.customactivities.WPPdfDisplayActivity#billingStatement", statement);
        }
        return intent;
    }

    @Override
    protected boolean restoreCustomInstance(Object customInstanceState) {

        return false;
    }

    @Override
    protected void onActivityStateRestored(Bundle savedInstanceState) {

    }

    @Override
    protected void onLoadSucceeded() {

    }

    @Override
    protected void onLoadFailed() {

    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    public void onReady() {
        // Called by the fragment once the PDF is ready, which is the point the statement counts as
        // viewed.
        openStatementPdf();
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected void onInitialize() {
        // During initial setup, plug in the statement PDF fragment.
        if (fragment == null) {
            // The fragment is created only once. The null check keeps repeated initialization from
            // adding a second fragment.
            fragment = StatementPdfFragment.newInstance(statement);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.wp_frame, fragment);
            transaction.commit();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_activity_frame;
    }

    @Override
    protected void onSaveState(Bundle state) {

    }

    @Override
    public void onScrollChanged(int scrollPositionX) {
        // This runs only on the first positive scroll. isCancelable then blocks repeats, so the
        // bar collapses once per activity.
        if(appBarLayout != null && toolbar != null && scrollPositionX > 0 && !isCancelable) {
            isCancelable = true;
            // Collapse the app bar once the content is scrolled.
            appBarLayout.setExpanded(false, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // The statement must be read here before onInitialize, because the fragment is created
            // from it.
            statement = getIntent().getParcelableExtra("epic.mychart.android.library.customactivities.WPPdfDisplayActivity#billingStatement");
        }
        super.onCreate(savedInstanceState);
    }
}
