package epic.mychart.android.library.springboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.alerts.models.TelemedicineAlert;
import epic.mychart.android.library.customobjects.AvatarDrawable;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.ViewHelper;

import java.util.Optional;

/**
 *  Alert item that represents how an alert is displayed in the main alerts list.
 */
class MainAlertItemView {
    /**
     * Key for the view tag that holds the bound Alert, so a click listener can read the alert back
     * from the clicked view.
     */
    static int alertTagKey = R.id.wp_key_tag_alert;

    private TextView titleView;
    private ImageView colorBarView;
    private ImageView iconView;
    private ImageView secondaryIconView;
    private View itemView;

    /**
     * The inflated row is not attached to the container; the caller must add getItemView() to a
     * parent itself.
     */
    MainAlertItemView(Context context, LayoutInflater inflater, ViewGroup container, Alert alert, View.OnClickListener clickListener) {
        View view = inflater.inflate(R.layout.wp_spr_main_alert_item_fragment, container, false);
        bindViews(view);
        bindAlert(context, alert);

        // The listener is attached only to clickable alerts, but the alert tag is set on every
        // row, so non-clickable rows still carry their alert.
        if (isAlertClickable(alert)) {
            view.setOnClickListener(clickListener);
        }
        view.setTag(alertTagKey, alert);
    }

    /**
     * Returns the main alert icon as a Drawable object to be displayed by the Alert itemView
     * @param context The application context
     * @param alert The alert in question
     * @return The Drawable icon from loading the Alert's branded icon or resource icon
     */
    private Drawable loadAlertIcon(Context context, Alert alert) {
        // A custom bitmap wins over the default resource; a resource id of 0 means "no default
        // image", and then null is returned so the icon is hidden.
        Drawable icon = null;
        Bitmap alertCustomImage = alert.getCustomImage();
        if (alertCustomImage != null) {
            icon = new BitmapDrawable(context.getResources(), alertCustomImage);
        } else {
            @DrawableRes int alertDefaultImage = alert.getDefaultImageResId();
            if (alertDefaultImage != 0) {
                icon = AppCompatResources.getDrawable(context, alertDefaultImage);
            }
        }
        return icon;
    }

    /**
     * Sets the Alert's color bar on the alert item
     *
     * @param barColor the color value to show; 0 hides the bar
     */
    private void setColorBar(int barColor) {
        // A color of 0 is taken as "no color" and hides the bar; note fully transparent black is
        // also 0, so it can never be drawn.
        if (barColor != 0) {
            ColorDrawable cd = new ColorDrawable(barColor);
            colorBarView.setImageDrawable(cd);
        } else {
            // INVISIBLE rather than GONE keeps the bar's space in the layout, so row content stays
            // aligned whether or not a bar shows.
            colorBarView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the Alert's main icon, or hides it when there is none.
     *
     * @param alertIcon the Drawable icon used for the Alert item
     */
    private void setIcon(Drawable alertIcon) {
        // Visibility is set in both branches, so the view ends up correct whatever state the
        // layout started in.
        if (alertIcon != null) {
            iconView.setImageDrawable(alertIcon);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.INVISIBLE);
        }
    }

    private void bindViews(View view) {
        colorBarView = view.findViewById(R.id.wp_fragment_main_alert_item_colorbar);
        iconView = view.findViewById(R.id.wp_fragment_main_alert_item_icon);
        secondaryIconView = view.findViewById(R.id.wp_fragment_main_alert_item_secondaryicon);
        titleView = view.findViewById(R.id.wp_fragment_main_alert_item_title);
        itemView = view;
    }

    /**
     * Decides whether tapping the row may navigate; alerts that return false get no click
     * listener.
     */
    private boolean isAlertClickable(Alert alert) {

        switch (alert.getAlertType()) {
            // Web-only alerts are clickable only when the server reports the web-only alert jump
            // service; otherwise the switch breaks to the final return true.
            case WEB_ONLY:
                if (!WPUser.isServiceAvailable(EpicServicesAvailable2018.WEB_ONLY_ALERT_JUMP)) {
                    return false;
                }
                break;
            case PROXY_ACCESS_EXPIRATION:
                return false;
            case TELEMEDICINE:
                // With no break, a telemedicine alert that does not need telemedicine support
                // falls through into default and is clickable.
                if (((TelemedicineAlert)alert).requiresTelemedicineSupport()) {
                    return TelemedicineUtil.isTelemedicineSupported();
                }
            default:
                return true;
        }

        return true;
    }

    /**
     * Unlike loadAlertIcon, this always produces a Bitmap, decoding the default resource if
     * needed, because AvatarDrawable takes a bitmap and draws it in the theme tint over the window
     * background.
     */
    private Drawable createBrandedIcon(Context context, Alert alert) {
        Drawable brandedIcon = null;
        Bitmap brandedIconImg = alert.getCustomImage();
        if (brandedIconImg == null) {
            int resourceImgId= alert.getDefaultImageResId();
            if(resourceImgId!=0){
                brandedIconImg= BitmapFactory.decodeResource(context.getResources(), resourceImgId);
            }
        }

        if (brandedIconImg != null) {
            int primaryColor = ContextProvider.getCurrentTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
            int windowColor = UiUtil.getColorFromAttribute(context, android.R.attr.windowBackground);

            AvatarDrawable avatar = new AvatarDrawable(context, primaryColor, windowColor);
            avatar.setImage(brandedIconImg);
            brandedIcon = avatar;
        }

        return brandedIcon;
    }

    /**
     * Sets an icon on top of the primary alert icon on the alert item
     *
     * @param icon Drawable to set on the primary alert icon
     */
    private void setSecondaryIcon(Drawable icon) {
        // Visibility is set in both branches so a null icon hides any previous secondary icon.
        if (icon != null) {
            secondaryIconView.setImageDrawable(icon);
            secondaryIconView.setVisibility(View.VISIBLE);
        } else {
            secondaryIconView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A negative patient index marks an alert not tied to a patient; it gets the theme tint color
     * and its own icon.
     */
    private void bindAlert(Context context, Alert alert) {

        Drawable icon = null, secondaryIcon = null;
        int color = 0;

        int patientIndex = alert.getPatientIndex();
        if (patientIndex >= 0) {
            // Falls back to a new WPUser when there is no patient at that index, so accountId can be
            // read without a null check.
            MyChartPerson person = Optional.<MyChartPerson>ofNullable(WPUser.getCurrentUserOrNew().getPatientAt(patientIndex)).orElse(new WPUser());
            color = ViewHelper.resolveColor(context, person.accountId);

            // With more than one patient connection, the patient avatar is the main icon and the
            // branded icon moves to the secondary slot so the user can tell whose alert it is.
            boolean hasMultipleConnections = WPPatient.getPatients().size() > 1;
            if (hasMultipleConnections) {
                // Show proxy avatar as main icon
                icon = ViewHelper.getPatientAvatar(context, WPUser.getCurrentUserOrNew().getPatientAt(patientIndex), null);
                // Show branded icon as secondary icon
                secondaryIcon = createBrandedIcon(context, alert);
            } else {
                // Show branded icon as main icon
                icon = loadAlertIcon(context, alert);
            }
        } else {
            // Set default branded colors
            color = ContextProvider.getCurrentTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
            // Show branded icon
            icon = loadAlertIcon(context, alert);
        }

        // With a single connection secondaryIcon stays null, which hides the secondary view.
        setIcon(icon);
        setSecondaryIcon(secondaryIcon);
        setColorBar(color);
        titleView.setText(alert.getDisplayString(context));
    }

    public View getItemView() {
        return itemView;
    }
}
