// A dialog that plays a how-to video in an embedded web view: a given address, or the video of the key set last.
package com.brivitra.patientengagement.core.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class EmbeddedVideoFragment extends DialogFragment {

    /**
     * Argument keys. newInstance sets only KEY_URL and createWithTitle sets only KEY_TITLE, and
     * onViewCreated chooses the video source by which key is present.
     */
    private static final String KEY_URL = ".core.ui.EmbeddedVideoFragment.KEY_URL";
    private static final String KEY_TITLE = ".core.ui.EmbeddedVideoFragment.KEY_TITLE";

    private WebView webView;
    private TextView titleView;

    /** Plays the video at the address. */
    @NonNull
    public static EmbeddedVideoFragment newInstance(@Nullable String videoUrl) {
        EmbeddedVideoFragment fragment = new EmbeddedVideoFragment();
        Bundle args = new Bundle();
        // Stored even when null, so containsKey still picks the address path; play then loads
        // nothing.
        args.putString(KEY_URL, videoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /** Plays the video of the key set last on {@link VideoResponseViewModel}, under the title. */
    @NonNull
    public static EmbeddedVideoFragment createWithTitle(@Nullable String title) {
        EmbeddedVideoFragment fragment = new EmbeddedVideoFragment();
        Bundle args = new Bundle();
        // No address key is set, so onViewCreated observes VideoResponseViewModel instead.
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built in code: the title sits above the web view, both at full width and wrapped height.
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(inflater.getContext());
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(inflater.getContext());
        // JavaScript is on and playback may start without a tap, so the embedded player can begin
        // by itself. A WebChromeClient is set on the view for the page to use.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments are treated as an empty bundle, which means no title and the
        // view-model path.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String title = args.getString(KEY_TITLE);
        titleView.setText(title);
        // The title is hidden when StringUtils.isBlank reports it blank.
        titleView.setVisibility(StringUtils.isBlank(title) ? View.GONE : View.VISIBLE);
        if (args.containsKey(KEY_URL)) {
            play(args.getString(KEY_URL));
        } else {
            // Observed for the view's lifecycle, so updates stop once the view is destroyed; each
            // new response loads its address again.
            VideoResponseViewModel.getCurrentVideoResponse().observe(getViewLifecycleOwner(), this::onVideoResponse);
        }
    }

    private void onVideoResponse(@Nullable VideoResponse response) {
        // A null response is ignored, and the current page stays.
        if (response != null) {
            play(response.getVideoUrl());
        }
    }

    private void play(@Nullable String url) {
        // A blank address is skipped, so the web view keeps what it already shows.
        if (!StringUtils.isBlank(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the web view before the base class tears the view down; onCreateView builds a
        // new one if the view is created again.
        webView.destroy();
        super.onDestroyView();
    }
}
