package com.brivitra.patientengagement.core.utilities;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabWidget;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.Optional;

/**
 * Contains utility helpers for accessibility use cases
 */
public final class AccessibilityUtil {
    /**
     * Private so this class of static helpers is never instantiated.
     */
    private AccessibilityUtil() {
    }

    /**
     * Announces a string resource ID (if accessibility mode for the passed in context is enabled)
     * @param context The context to resolve the resId with
     * @param resId The resource ID to announce
     */
    public static void announceResId(Context context, @StringRes int resId) {
        // The string is resolved before the touch exploration check, so an invalid resId throws
        // even when nothing would be announced.
        AccessibilityUtil.announce(context, context.getString(resId));
    }

    /**
     * Announces a message (if accessibility mode for the passed in context is enabled)
     * @param context The context to announce the string with
     * @param message The message to announce
     */
    public static void announce(Context context, String message) {
        // A null message is dropped silently, and nothing is sent unless touch exploration is on,
        // so plain accessibility services without it get no announcement.
        if (isTouchExplorationEnabled(context) && message != null) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(message);
            // This looks up the service with a string key, while getAccessibilityManager uses the
            // class-based lookup; both return the same system service.
            AccessibilityManager manager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            manager.sendAccessibilityEvent(event);
        }
    }

    /**
     * @param context The context to check animation status with
     * @return True if the passed in context has animations globally disabled, false otherwise
     */
    @SuppressWarnings("deprecation")
    public static boolean isAnimationDisabled(Context context) {
        // A scale of exactly 0 means animations are off. When the setting has never been written
        // the default of 1 applies, so the result is false.
        return Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1)
                == 0;
    }

    /**
     * @param context An optional context to check touch exploration status with, defaults to false
     * @return True if touch exploration is enabled with the passed in context, false otherwise
     */
    public static boolean isTouchExplorationEnabled(@Nullable Context context) {
        // A null context, or a null manager from the lookup, gives false instead of throwing.
        return Optional.ofNullable(context)
                .map(AccessibilityUtil::getAccessibilityManager)
                .map(AccessibilityManager::isTouchExplorationEnabled)
                .orElse(false);
    }


    /**
     * @param context The context to get the accessibility manager with
     * @return The accessibility manager
     */
    private static AccessibilityManager getAccessibilityManager(Context context) {
        // Uses the class-based getSystemService overload, available from API 23.
        return context.getSystemService(AccessibilityManager.class);
    }

    /**
     * Sets the passed in view to focusable and announces the content description with Talkback.
     * @param view the view to set to focusable and announce
     */
    public static void focusAndAnnounce(View view){
        if(view == null){
            return;
        }
        // The view must be focusable before the focus event is sent, so accessibility services can
        // move to it.
        view.setFocusable(true);
        // Focused is sent before selected; both carry the view's content description to the screen
        // reader.
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    /**
     * Set the accessibility role for the view
     * @param view The view to set the role on
     * @param role The role to set
     */
    public static void setAccessibilityRole(View view, Role role) {
        // The name is read once, outside the delegate, so each node-info callback reuses it. For
        // NONE and VIEW_GROUP it is null, which clears the reported class name.
        final String className = role.getClassName();
        // This replaces any accessibility delegate already set on the view, so an earlier role or
        // custom delegate is lost.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                // The super call fills in the default node info first; only the class name is then
                // overridden.
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(className);
            }
        });
    }

    /**
     * Maps the roles to the suggested class names for accessibility
     */
    public enum Role {
        /**
         * No role description
         */
        NONE(null),
        /**
         * A clickable push button on the UI
         */
        BUTTON(Button.class.getName()),
        /**
         * A toggled checkbox on the UI
         */
        CHECKBOX(CompoundButton.class.getName()),
        /**
         * A drop down spinner/list on the UI
         */
        DROP_DOWN_LIST(Spinner.class.getName()),
        /**
         * An edit text on the UI
         */
        EDIT_TEXT(EditText.class.getName()),
        /**
         * A grid of items on the UI
         */
        GRID(GridView.class.getName()),
        /**
         * An image on the UI (which doesn't do anything when clicked)
         */
        IMAGE(ImageView.class.getName()),
        /**
         * An image button on the UI
         */
        IMAGE_BUTTON(ImageButton.class.getName()),
        /**
         * A list of items on the UI
         */
        LIST(AbsListView.class.getName()),
        /**
         * A radio button on the UI
         */
        RADIO_BUTTON(RadioButton.class.getName()),
        /**
         * A seek control on the UI
         */
        SEEK_CONTROL(SeekBar.class.getName()),
        /**
         * A toggled switch on the UI
         */
        SWITCH(Switch.class.getName()),
        /**
         * A tab bar on the UI
         */
        TAB_BAR(TabWidget.class.getName()),
        /**
         * A toggle button on the UI
         */
        TOGGLE_BUTTON(ToggleButton.class.getName()),
        /**
         * A view container on the UI
         */
        VIEW_GROUP(null),
        /**
         * A WebView on the UI
         */
        WEB_VIEW(WebView.class.getName()),
        /**
         * A paged view on the UI
         */
        PAGER(ViewPager.class.getName()),

        /**
         * A text view whose text can be checked
         */
        CHECKED_TEXT_VIEW(CheckedTextView.class.getName()),

        /**
         * A progress bar widget on the UI
         */
        PROGRESS_BAR(ProgressBar.class.getName()),

        /**
         * A action bar tab on the UI
         */
        ACTION_BAR_TAB(ActionBar.Tab.class.getName()),

        /**
         * A navigation drawer that can be opened or closed
         */
        DRAWER_LAYOUT(DrawerLayout.class.getName()),

        /**
         * A panel that can be pulled out to show a drawer on top of the content
         */
        SLIDING_DRAWER(SlidingDrawer.class.getName()),

        /**
         * IconMenuView in ConMenuView on the UI
         */
        ICON_MENU("com.android.internal.view.menu.IconMenuView"),

        /**
         * Toast notification on the UI
         */
        TOAST(Toast.class.getName()),

        /**
         * Alert Dialog on the UI
         */
        ALERT_DIALOG(AlertDialog.class.getName()),

        /**
         * A Dialog with the date picker widget, used to select date primarily
         */
        DATE_PICKER_DIALOG(DatePickerDialog.class.getName()),

        /**
         * A Dialog with the time picker widget, used to select time primarily
         */
        TIME_PICKER_DIALOG(TimePickerDialog.class.getName()),

        /**
         * A widget which allows to select a date (day, month and year)
         */
        DATE_PICKER(DatePicker.class.getName()),

        /**
         * A widget which allows to select time of a day
         */
        TIME_PICKER(TimePicker.class.getName()),

        /**
         * A widget to enter a number
         */
        NUMBER_PICKER(NumberPicker.class.getName()),

        /**
         * A vertical scroll view
         */
        SCROLL_VIEW(ScrollView.class.getName()),

        /**
         * A horizontal scroll view
         */
        HORIZONTAL_SCROLL_VIEW(HorizontalScrollView.class.getName()),

        /**
         * A small button on the android keyboard.
         */
        KEYBOARD_KEY(Keyboard.Key.class.getName()),

        /**
         * an edit text overlay placed on top of the edit text view for accessibility
         */
        TALKBACK_EDIT_TEXT_OVERLAY("TalkbackEditTextOverlay");

        /**
         * Either a fully qualified class name or a plain string that screen readers treat as the
         * role, such as ICON_MENU or TALKBACK_EDIT_TEXT_OVERLAY. Null for roles that give no
         * description.
         */
        private final String className;

        Role(String className) {
            this.className = className;
        }

        /**
         * @return className
         */
        public String getClassName() {
            // May be null; setAccessibilityRole passes that straight to setClassName.
            return className;
        }
    }

}
