/*
 * Connects WebChromeClient callbacks for a MyChart web fragment to that fragment's activity and
 * manager. Fullscreen video goes through onShowCustomView and onHideCustomView, which share
 * customView and customViewCallback. The custom view is added over the activity window with the
 * fullscreen flag, later removed, and its callback is then told it was hidden. Page titles that
 * look like HTTP errors, and window.close() calls from the page, are reported to the fragment's
 * manager.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;

class MyChartWebChromeClient extends MyChartChromeClient {
    private MyChartWebViewFragment fragment;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    public Bitmap getDefaultVideoPoster() {
        //Create dummy bitmap image instead of returning null
        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        //This is where window.close(); is handled in JS
        this.fragment.getManager().onWindowClosed(this.fragment);
    }

    @Override
    public void onHideCustomView() {
        // Returns early when nothing is shown, or when the activity is gone and its window can't
        // be changed.
        if (customView == null || this.fragment.getActivity() == null) {
            return;
        }

        this.fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ((ViewGroup) customView.getParent()).removeView(customView);

        // Clearing customView before calling back means a later call stops at the null check
        // above.
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The pattern matches a three-digit number starting with 4 or 5 that has no other digit
        // next to it. "404 Not Found" and "Error 503" match; "4040" and "Page 12" do not.
        if (title.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") || title.equalsIgnoreCase("Service Unavailable")) {
            this.fragment.getManager().onErrorTitleReceived(this.fragment);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A new custom view replaces any one already shown: the old view is detached and its
        // callback told, the same way onHideCustomView does it.
        if (customView != null) {
            ((ViewGroup) customView.getParent()).removeView(customView);
            customView = null;
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
        }
        // The old view is detached even when the activity is gone, but the new one is then ignored
        // and the fields stay cleared.
        if (this.fragment.getActivity() == null) {
            return;
        }
        customViewCallback  = callback;
        customView = view;
        this.fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // -1 is MATCH_PARENT for both width and height, so the view fills the content area,
        // centered.
        this.fragment.getActivity().getWindow().addContentView(customView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        SystemBarsUtils.applyDefaultSystemBarInsetsMerged(customView, true);
    }

    MyChartWebChromeClient(final MyChartWebViewFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }
}
