package com.brivitra.patientengagement.authentication.login.utilities;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a root view's layout and tells its listener when the soft keyboard shows or hides
 * (the visible area shrinks by more than a quarter of the view's height).
 */
public class KeyboardObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    /** Hears of the soft keyboard showing or hiding. */
    public interface IKeyboardListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }

    private final View _rootView;
    private final IKeyboardListener _listener;
    private boolean _isKeyboardVisible;

    public KeyboardObserver(View rootView, IKeyboardListener listener) {
        _rootView = rootView;
        _listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        _rootView.getWindowVisibleDisplayFrame(visible);
        int height = _rootView.getRootView().getHeight();
        boolean keyboardVisible = height - visible.bottom > height / 4;
        if (keyboardVisible != _isKeyboardVisible) {
            _isKeyboardVisible = keyboardVisible;
            _listener.onKeyboardVisibilityChanged(keyboardVisible);
        }
    }
}
