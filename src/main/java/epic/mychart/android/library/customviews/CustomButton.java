// A Button that can look disabled while staying clickable, and take a colour style.
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import epic.mychart.android.library.R;

public class CustomButton extends AppCompatButton {

    public enum ButtonStyle {
        NEGATIVE
    }

    private static final float PSEUDO_DISABLED_ALPHA = 0.5f;

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Looks enabled or disabled, but stays clickable so a tap can still tell why. */
    public void setPseudoEnabled(boolean enabled) {
        setAlpha(enabled ? 1f : PSEUDO_DISABLED_ALPHA);
    }

    public void setButtonStyle(Context context, ButtonStyle style) {
        if (style == ButtonStyle.NEGATIVE) {
            setBackgroundTintList(ColorStateList.valueOf(context.getColor(R.color.wp_button_negative)));
            setTextColor(Color.WHITE);
        }
    }
}
