// A small waiting dialog that loads the patient's visit guide and hands it to its listener; when
// the load fails it closes with a short error message.
package epic.mychart.android.library.appointments;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.customobjects.WebServiceResult;

public class VisitGuideLoadingDialog extends DialogFragment {

    public interface Listener {
        void onVisitGuideLoaded(GetVisitGuideResponse response);
    }

    private Listener listener;
    /**
     * Set on the first onStart, so a later onStart, e.g. after the app returns to the foreground,
     * does not start a second load for the same instance.
     */
    private boolean loading;

    public static VisitGuideLoadingDialog newInstance() {
        return new VisitGuideLoadingDialog();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back presses and outside taps cannot close the dialog; it goes away only when the load
        // succeeds or fails.
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.wp_generic_loading_info_message)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loading) {
            return;
        }
        loading = true;
        AppointmentService.loadVisitGuide(new AppointmentService.VisitGuideListener() {
            @Override
            public void onSuccess(GetVisitGuideResponse response) {
                // dismissAllowingStateLoss lets the dialog close even when the result arrives
                // after the activity saved its state; the dialog closes before the listener gets
                // the guide, and with no listener the response is dropped.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onVisitGuideLoaded(response);
                }
            }

            @Override
            public void onFailure(WebServiceResult error) {
                // The toast is shown only while the fragment still has a context; the dialog is
                // dismissed in either case.
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
                }
                dismissAllowingStateLoss();
            }
        });
    }
}
