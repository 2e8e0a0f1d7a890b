/*
 * Shows the current alerts in a dialog placed at the top-start corner of the screen, offset by the
 * action-bar height. When the view is created, populateAlerts reads the alerts from the
 * AlertManager singleton. Grouped alert types are collapsed into one summary, alerts with blank
 * text are dropped, and one MainAlertItemView row is added per remaining alert, with this fragment
 * as its click handler. onResume sizes the window by measuring the content against the screen
 * minus the status bar, the action bar and a margin. A click either opens a web session or
 * switches patient through the host's listener and starts the alert's intent.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFactory;
import epic.mychart.android.library.alerts.AlertLoader;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.PatientNameUtil;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.ViewHelper;
import epic.mychart.android.library.webapp.LoginTokenManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The host activity must implement AlertsFragmentListener; onAttach throws a ClassCastException
 * otherwise.
 */
public class AlertsDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Implemented by the host; onClick calls it before starting an alert's intent, passing 0 for
     * alerts with a negative patient index.
     */
    public interface AlertsFragmentListener {
        void onPatientSelected(int patientIndex);
    }

    /**
     * Row container found inside the inflated layout in onCreateView; it is null until then, so
     * populateAlerts must run after it is assigned.
     */
    ViewGroup container;
    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private AlertsFragmentListener listener;
    /**
     * Set when a push-notification registration alert was shown; onDismiss then removes those
     * alerts for the current patient. Nothing in this class resets it to false.
     */
    boolean pushNotificationRequired;

    /**
     * Appends one summary alert naming every collected patient; it adds nothing when the set is
     * empty or the alerts service is unavailable. Each name is the refusal name if the patient has
     * service areas, otherwise the nickname, in the set's iteration order.
     */
    private static void addGroupedAlert(Context context, List alerts, Set<Integer> indexes) {
        if (!indexes.isEmpty() && AlertLoader.isAlertsServiceAvailable()) {
            List<String> names = new ArrayList<>();
            for (int i : indexes) {
                WPPatient patient = WPUser.getCurrentUserOrNew().getPatientAt(i);
                String name = patient.hasServiceAreas() ? PatientNameUtil.getRefusalName(context, patient, true) : patient.getNickname();
                names.add(name);
            }
            alerts.add(AlertFactory.createSummary(context, names, -1));
        }
    }

    /**
     * Changes the passed list in place: grouping first, then removal of blank-text alerts, then
     * one row per survivor in list order.
     */
    private void addAlertViews(LayoutInflater inflater, ViewGroup container, List alerts) {
        prepareAlerts(getContext(), alerts);
        // Walks backwards so remove(i) never shifts an index still to be visited; with three
        // alerts and index 1 blank, removing it leaves index 0 in place.
        for (int i = alerts.size() - 1; i >= 0; i--) {
            Alert alert = (Alert) alerts.get(i);
            if (StringUtils.isNullOrWhiteSpace(alert.getDisplayString(getContext()))) {
                alerts.remove(i);
            }
        }
        // Grouping and blank filtering can empty a list that was non-empty, so the empty layout is
        // shown here as well.
        if (alerts.isEmpty()) {
            inflater.inflate(R.layout.wp_spr_main_alert_empty_fragment, container);
            return;
        }
        for (Alert alert : (List<Alert>) alerts) {
            MainAlertItemView itemView = new MainAlertItemView(getContext(), inflater, container, alert, this);
            container.addView(itemView.getItemView());
            if (alert.getAlertType() == AlertType.PUSH_NOTIFICATION_REGISTRATION) {
                pushNotificationRequired = true;
            }
        }
    }

    private Point getDisplaySize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        return displaySize;
    }

    public static AlertsDialogFragment newInstance() {
        return new AlertsDialogFragment();
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
     * found, and the height is then taken as 0.
     */
    private int getStatusBarHeight(){
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId != 0)
            result = getResources().getDimensionPixelSize(resourceId);

        return result;
    }

    /**
     * Example: a 1080x1920 screen, a 48px margin, a 168px action bar and a 72px status bar give
     * limits of 1032 wide and 1920-168-48-72 = 1632 high. The window then takes the decor view's
     * measured size within those limits.
     */
    private void updateWindowLayout() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();

        Point size = getDisplaySize();

        float actionBarHeight = ViewHelper.resolveDimension(getContext(), android.R.attr.actionBarSize);
        float minimumSpace = getResources().getDimension(R.dimen.wp_general_mintouchable);

        Point measuredSize = measureContent(computeWidth(size, minimumSpace), computeHeight(size, actionBarHeight, minimumSpace));
        attributes.width = measuredSize.x;
        attributes.height = measuredSize.y;
        // The RTL resource picks the start edge, so the dialog hugs the left in LTR locales and
        // the right in RTL ones.
        if (!getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            attributes.gravity = Gravity.LEFT | Gravity.TOP;
        }
        else {
            attributes.gravity = Gravity.RIGHT | Gravity.TOP;
        }
        // Clears the dim flag so the screen behind the dialog stays undimmed.
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // With TOP gravity, this offset places the dialog below the action bar.
        attributes.y = Math.round(actionBarHeight);

        window.setAttributes(attributes);
    }

    /**
     * Asynchronously requests a login-token URL for the main page. On success it opens the URL and
     * dismisses; on failure it shows a long toast and leaves the dialog open.
     */
    private void launchWebApp() {
        LoginTokenManager.launchMyChartWebSession(getContext(), "localeawaremainpage", "", Collections.emptyMap(), 0, new LoginTokenManager.UrlCreationListener() {
            @Override
            public void onUrlCreated(LoginTokenManager.LoginTokenInfo loginTokenInfo) {
                WebUtil.openUrl(getActivity(), loginTokenInfo.getMyChartUrl());
                AlertsDialogFragment.this.dismiss();
            }

            @Override
            public void onUrlCreationFailed(WebServiceResult result) {
                Toast.makeText(AlertsDialogFragment.this.getContext(), R.string.wp_error_cannot_launch_web, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void populateAlerts() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The loading layout is added in addition to the rows or the empty layout, so both can
        // show while loads are pending.
        if (AlertManager.getInstance().hasPendingLoads()) {
            inflater.inflate(R.layout.wp_loading_dialog, container);
        }
        if (!getAlerts().isEmpty()) {
            addAlertViews(inflater, container, getAlerts());
        }
        else {
            inflater.inflate(R.layout.wp_spr_main_alert_empty_fragment, container);
        }
    }

    private int computeWidth(Point screenSize, float margin) {
        return Math.round(screenSize.x - margin);
    }

    private int computeHeight(Point screenSize, float actionBarHeight, float margin) {
        int statusBarHeight = getStatusBarHeight();
        return Math.round(screenSize.y - actionBarHeight - margin - statusBarHeight);
    }

    /**
     * Starts from the given limits. It measures the decor view with AT_MOST specs so smaller
     * content shrinks the window. Pending child-fragment transactions run first so their views are
     * counted. On any exception the stack trace is printed and the unmeasured limits are returned.
     */
    private Point measureContent(int width, int height) {
        Point point = new Point();
        point.y = height;
        point.x = width;
        try {
            View decorView = getDialog().getWindow().getDecorView();
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
            getChildFragmentManager().executePendingTransactions();

            decorView.measure(widthMeasureSpec, heightMeasureSpec);
            point.y = decorView.getMeasuredHeight();
            point.x = decorView.getMeasuredWidth();
        } catch (Exception ex) {
            ex.printStackTrace();
            return point;
        }
        return point;
    }

    private List getAlerts() {
        return AlertManager.getInstance().getAllAlerts();
    }

    /**
     * removeAndCollectTypes returns a set of patient indexes from the list, and addGroupedAlert
     * turns them into one summary appended to the same list.
     */
    public static void prepareAlerts(Context context, List alerts) {
        Set<Integer> indexes = AlertFactory.removeAndCollectTypes(alerts);
        addGroupedAlert(context, alerts, indexes);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AlertsFragmentListener) {
            listener = (AlertsFragmentListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + AlertsFragmentListener.class.getName());
        }
    }

    @Override
    public void onClick(View v) {
        // The row's tag, set by MainAlertItemView, holds its Alert.
        Alert alert = (Alert) v.getTag(MainAlertItemView.alertTagKey);
        if (alert.getAlertType() == AlertType.WEB_ONLY) {
            launchWebApp();
        } else {
            int patientIndex = alert.getPatientIndex();
            Intent intent = alert.getIntent(getContext());
            // An alert without an intent makes the click do nothing, and the dialog stays open.
            if (intent != null) {
                if (patientIndex < 0) {
                    listener.onPatientSelected(0);
                } else if (WPUser.getActiveIndex() != patientIndex) {
                    listener.onPatientSelected(alert.getPatientIndex());
                }
                startActivity(intent);
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.WP_Compat_Dialog_Light_Notification);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.wp_spr_main_alert_fragment, container, false);
        this.container = rootView.findViewById(R.id.wp_fragment_main_alert_root);
        // Must follow the container assignment, since populateAlerts adds views into it.
        populateAlerts();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (pushNotificationRequired) {
            AlertManager.getInstance().removeAlertsOfType(getActivity(), WPUser.getCurrentPatient(), AlertType.PUSH_NOTIFICATION_REGISTRATION);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window exists by resume, and its size is recomputed on every resume.
        updateWindowLayout();
    }
}
