// The floating button that starts (or tests) a video visit; shows its view model's title, and is
// dimmed while the visit cannot be joined yet.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.appointments.ViewModels.StartVideoButtonViewModel;
import epic.mychart.android.library.customobjects.DisplayText;

public class StartVideoButton extends AppCompatButton {

    public StartVideoButton(Context context) {
        super(context);
    }

    public StartVideoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewModel(StartVideoButtonViewModel viewModel) {
        PEBindingManager.unbindAll(this);
        viewModel.getTitle().bindAndFire(this, (sender, oldVal, newVal) -> ((StartVideoButton) sender)
                .setText(newVal instanceof DisplayText ? ((DisplayText) newVal).getString(((StartVideoButton) sender).getContext()) : null));
        viewModel.getButtonStyle().bindAndFire(this, (sender, oldVal, newVal) -> ((StartVideoButton) sender)
                .setAlpha(newVal == StartVideoButtonViewModel.ButtonStyle.UNAVAILABLE ? 0.5f : 1f));
    }
}
