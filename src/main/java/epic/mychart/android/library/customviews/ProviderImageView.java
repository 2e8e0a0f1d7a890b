package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;

/**
 * A provider's photo (or initial) in a circle: the portal SDK's ProviderImageView under the name
 * the library's screens and layouts use.
 */
public class ProviderImageView extends com.brivitra.patientengagement.core.ui.ProviderImageView {

    public ProviderImageView(Context context) {
        super(context);
    }

    public ProviderImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProviderImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the provider's photo, or the initial of name while there is none. */
    public void bind(@Nullable IProviderImageDataSource provider, @Nullable String name) {
        setProvider(provider, name);
    }
}
