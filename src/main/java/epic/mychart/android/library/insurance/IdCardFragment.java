/*
 * Renders an insurance ID card's HTML in a WebView, fetching it by coverage ID when none was
 * supplied. newInstance packs the coverage ID and the optional HTML into arguments.
 * onActivityCreated either renders that HTML at once or calls InsuranceApi.fetchIdCard, whose
 * success callback stores the HTML and renders it. renderIdCard swaps the loading view for either
 * the WebView or a no-card message, and configureWebView sends every link tap out of the WebView.
 * onAttach requires the host to be a MyChartActivity, because fetch errors are passed to its
 * handleServiceResponse.
 */
package epic.mychart.android.library.insurance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.WebServiceResult;

import java.util.Locale;

/**
 * Displays a view of an ID Card for insurance coverage.
 */
public class IdCardFragment extends Fragment {

    private MyChartActivity activity;
    private String htmlContent;

    private void loadIdCard(String coverageId) {
        InsuranceApi.fetchIdCard(coverageId, new InsuranceApi.IdCardCallback() {
            @Override
            public void onError(WebServiceResult result) {
                // Errors go to the host activity's common response handling, using the activity
                // reference captured in onAttach.
                activity.handleServiceResponse(result, true);
            }

            @Override
            public void onIdCardLoaded(IdCardResponse response) {
                htmlContent = response.getHtmlString();
                renderIdCard();
            }
        });
    }

    private void renderIdCard() {
        // The fetch completes asynchronously and the view may already be gone by then. In that
        // case the HTML stays in htmlContent but nothing is drawn.
        if (getView() == null) {
            return;
        }

        View loadingContainer = getView().findViewById(R.id.Loading_Container);
        loadingContainer.setVisibility(View.GONE);

        // Blank HTML, including an empty string passed in as an argument, shows the no-card
        // message instead of an empty WebView.
        if (StringUtils.isBlank(htmlContent)) {
            getView().findViewById(R.id.wp_idCard_no_card).setVisibility(View.VISIBLE);
        } else {
            WebView idCardView = (WebView)getView().findViewById(R.id.wp_idCard);
            idCardView.setVisibility(View.VISIBLE);
            configureWebView(idCardView);
        }
    }

    /**
     * Get a new instance of this fragment with the specified coverage ID as its argument.
     *
     * @param coverageId The ID of the coverage to view the ID card for.
     * @param idCard A rendered coverage ID card if we have already fetched it.
     * @return A new instance of this fragment.
     */
    public static IdCardFragment newInstance(String coverageId, String idCard) {
        IdCardFragment fragment = new IdCardFragment();
        Bundle args = new Bundle();
        args.putString("coverageId", coverageId);
        args.putString("htmlContent", idCard);

        fragment.setArguments(args);
        return fragment;
    }

    private void configureWebView(WebView webView) {
        webView.setWebViewClient(new CoreWebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Lowercasing with Locale.US makes the tel: check case-insensitive without
                // locale-specific letter rules. Such links open the dialer, and if starting it
                // throws, a toast is shown instead.
                if (url.toLowerCase(Locale.US).startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(activity, R.string.wp_generic_toast_nophoneavailable, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    WebUtil.openUrl(getActivity(), url);
                }

                // Returning true claims every URL, so the WebView itself never navigates away from
                // the card.
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadData(WebUtil.encodeForLoadData(htmlContent), "text/html", null);
    }

    //region Lifecycle events

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        htmlContent = getArguments().getString("htmlContent");
        // Null means no card was passed in, so it is requested. Any non-null value, even a blank
        // one, skips the request.
        if (htmlContent == null) {
            loadIdCard(getArguments().getString("coverageId"));
        } else {
            renderIdCard();
        }
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);

        if (!(act instanceof MyChartActivity)) {
            throw new ClassCastException("This fragment must be hosted in a MyChartActivity activity.");
        }

        activity = (MyChartActivity)act;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance, and with it htmlContent, is kept across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_ins_coverage_id_card, container, false);
        // Hidden until the ID card is rendered
        rootView.findViewById(R.id.wp_idCard).setVisibility(View.GONE);
        return rootView;
    }

    //endregion
}
