// The barcode of an appointment, shown under its title for the patient to present at arrival.
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.BarcodeViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;

/**
 * Adds an image of the barcode below the base item view's content.
 */
public class BarcodeView extends FutureDetailItemView {
    private final ImageView barcodeImage;

    @Keep
    public BarcodeView(Context context) {
        super(context);
        barcodeImage = new ImageView(context);
        // Lets the image view resize to keep the bitmap's aspect ratio.
        barcodeImage.setAdjustViewBounds(true);
        addView(barcodeImage);
    }

    @Override
    protected void bind(FutureDetailItemViewModel viewModel) {
        // The base class binds its texts first; the barcode binding is added on top.
        super.bind(viewModel);
        // Other view models get only the base binding; the image follows each bitmap change, and a
        // null bitmap clears it.
        if (viewModel instanceof BarcodeViewModel) {
            ((BarcodeViewModel) viewModel).barcodeObservable.bindAndFire(this, (sender, oldVal, newVal) -> ((BarcodeView) sender).barcodeImage.setImageBitmap(newVal));
        }
    }
}
