// The text, icon and unread indicator style shown on an icon-and-text action button.
package epic.mychart.android.library.shared.ViewModels;

import androidx.annotation.DrawableRes;

import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;

import epic.mychart.android.library.customobjects.DisplayText;

/**
 * Mutable state for one button; each two-argument constructor sets the text plus either an icon or
 * an unread indicator style, so the other stays at 0 or null.
 */
public class ButtonViewModel {
    private DisplayText text;
    @DrawableRes
    private int icon;
    private UnreadIndicatorView.UnreadIndicatorStyle unreadIndicatorStyle;

    public ButtonViewModel() {
    }

    public ButtonViewModel(DisplayText text, @DrawableRes int icon) {
        this.text = text;
        this.icon = icon;
    }

    public ButtonViewModel(DisplayText text, UnreadIndicatorView.UnreadIndicatorStyle unreadIndicatorStyle) {
        this.text = text;
        this.unreadIndicatorStyle = unreadIndicatorStyle;
    }

    public void setText(DisplayText text) {
        this.text = text;
    }

    /**
     * Only the text and icon have setters; the unread indicator style can be chosen only through a
     * constructor.
     */
    public void setIcon(@DrawableRes int icon) {
        this.icon = icon;
    }
}
