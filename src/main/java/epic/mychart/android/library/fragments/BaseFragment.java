package epic.mychart.android.library.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.ActivityCallbacks;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.dialogs.MyChartDialogBuilder;

/**
 * Base of the library's screens built as fragments: OK alerts, a loading dialog, closing the
 * screen, and the hooks for activity results and failed requests.
 */
public class BaseFragment extends Fragment {

    private static final String ALERT_TAG = "epic.mychart.android.library.fragments.BaseFragment#alert";
    private static final String LOADING_TAG = "epic.mychart.android.library.fragments.BaseFragment#loading";

    @Nullable
    private FragmentHost loadingDialog;

    //region Alerts

    /**
     * Shows an alert with an OK button.
     *
     * @param messageResId  the message, formatted with params
     * @param titleResId    the title, or 0 for none
     * @param shouldFinish  whether to close the screen once the alert is dismissed
     */
    public void displayOkAlertForFragment(int messageResId, int titleResId, boolean shouldFinish, Object... params) {
        if (getContext() == null) {
            return;
        }
        String message = getString(messageResId, params);
        String title = titleResId == 0 ? null : getString(titleResId);
        displayOkAlertForFragment(message, title, shouldFinish);
    }

    /**
     * Shows an alert with an OK button.
     *
     * @param shouldFinish whether to close the screen once the alert is dismissed
     */
    public void displayOkAlertForFragment(@Nullable String message, @Nullable String title, boolean shouldFinish) {
        if (getContext() == null || !isAdded()) {
            return;
        }
        AlertDialog.Builder builder = new MyChartDialogBuilder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.wp_generic_ok, null);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        FragmentHost alert = FragmentHost.newInstance();
        alert.setBuilder(builder);
        if (shouldFinish) {
            alert.setDismissListener(new FragmentHost.DialogDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishFragment();
                }
            });
        }
        alert.show(getChildFragmentManager(), ALERT_TAG);
    }
    //endregion

    //region Loading

    public void showLoadingDialog(String message) {
        if (!isAdded() || loadingDialog != null) {
            return;
        }
        MyChartDialogBuilder builder = new MyChartDialogBuilder(requireContext());
        builder.setMessage(message);
        builder.setOverlayEnabled(true);
        loadingDialog = FragmentHost.newInstance();
        loadingDialog.setBuilder(builder);
        loadingDialog.setCancelable(false);
        loadingDialog.show(getChildFragmentManager(), LOADING_TAG);
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }
    //endregion

    /** Closes this screen: pops it from its back stack, or finishes the activity showing it. */
    public void finishFragment() {
        if (!isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * A request failed: the activity reports the failure the way it reports its own.
     *
     * @param shouldFinish whether the screen closes after the report
     */
    public void onWebServiceTaskFailed(WebServiceResult result, boolean shouldFinish) {
        if (getActivity() instanceof ActivityCallbacks) {
            ((ActivityCallbacks) getActivity()).handleResponse(result, shouldFinish);
        } else {
            displayOkAlertForFragment(R.string.wp_generic_servererror, 0, shouldFinish);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onPostLoginActivityResult(requestCode, resultCode, data);
    }

    /** Receives the result of an activity this screen started, while the user is signed in. */
    protected void onPostLoginActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }
}
