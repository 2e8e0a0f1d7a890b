package epic.mychart.android.library.customviews;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Shows a piece of HTML (a message body, a test result comment, visit instructions) inline in a
 * screen. Links in it open in the browser when asked to. HTML that came from another
 * organization is headed by that organization's name.
 */
public class InlineWebViewContainer extends LinearLayout {

    private final WebView webView;
    private boolean openLinksExternally;

    public InlineWebViewContainer(Context context) {
        this(context, (AttributeSet) null);
    }

    public InlineWebViewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        webView = new WebView(context);
        webView.setBackgroundColor(0);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openLinksExternally && openExternally(request.getUrl());
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param openLinksExternally whether links in the HTML open in the browser instead of here
     */
    public InlineWebViewContainer(Context context, boolean openLinksExternally) {
        this(context);
        this.openLinksExternally = openLinksExternally;
    }

    /**
     * For HTML from another organization: its name heads the content.
     */
    public InlineWebViewContainer(Context context, boolean openLinksExternally, @Nullable String organizationName,
                                  @Nullable String organizationId, @Nullable String organizationImageUrl) {
        this(context, openLinksExternally);
        if (organizationName != null && !organizationName.trim().isEmpty()) {
            TextView header = new TextView(context);
            header.setText(organizationName);
            header.setContentDescription(organizationName);
            addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Shows the HTML. */
    public void loadHtml(@Nullable String html) {
        webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
    }

    private boolean openExternally(Uri uri) {
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
