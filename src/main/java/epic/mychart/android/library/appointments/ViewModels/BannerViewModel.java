/*
 * Base for appointment banners whose public PEChangeObservable fields are what a view observes.
 * initialize (or bindItem, which calls it) stores the appointment and fetches the theme.
 * pushObservables then copies the protected *Value fields into their observables and, through
 * purpose, sets the icon and color observables, which no *Value field feeds. initialize must run
 * before pushObservables, because applyPurposeColors does nothing while theme is null.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.MyChartManager;

public abstract class BannerViewModel {
    public enum BannerPurpose {
        SUCCESS,
        INFORMATIONAL,
        WARNING,
        CRITICAL
    }

    public interface BannerActionListener {
        void onPrimaryAction(Appointment appointment);

        void onSecondaryAction(Appointment appointment);
    }

    public final PEChangeObservable<DisplayText> titleText = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> bodyText = new PEChangeObservable<>(null);
    /**
     * Starts false, so a banner stays hidden until visibleValue is set to true and pushed.
     */
    public final PEChangeObservable<Boolean> visible = new PEChangeObservable<>(false);
    public final PEChangeObservable<DisplayText> buttonText = new PEChangeObservable<>(null);

    /**
     * These start at 0; icon and the three color observables stay 0 until applyPurposeColors runs
     * with both a theme and a purpose.
     */
    public final PEChangeObservable<Integer> titleStyle = new PEChangeObservable<>(0);
    public final PEChangeObservable<Integer> bodyStyle = new PEChangeObservable<>(0);
    public final PEChangeObservable<Integer> icon = new PEChangeObservable<>(0);
    public final PEChangeObservable<Integer> tintColor = new PEChangeObservable<>(0);
    public final PEChangeObservable<Integer> backgroundColor = new PEChangeObservable<>(0);
    public final PEChangeObservable<Integer> textColor = new PEChangeObservable<>(0);

    public IPETheme theme;

    protected DisplayText titleTextValue = null;
    protected DisplayText bodyTextValue = null;
    protected DisplayText buttonTextValue = null;

    protected boolean visibleValue = false;

    protected int titleStyleValue = 0;
    protected int bodyStyleValue = 0;

    protected Appointment appointment;
    protected BannerActionListener listener;

    /**
     * A null purpose makes applyPurposeColors return early, leaving the icon and colors as they
     * were.
     */
    protected BannerPurpose purpose = null;

    protected void pushObservables(){
        applyPurposeColors(purpose);
        titleText.setValue(titleTextValue);
        bodyText.setValue(bodyTextValue);
        visible.setValue(visibleValue);
        buttonText.setValue(buttonTextValue);
        titleStyle.setValue(titleStyleValue);
        bodyStyle.setValue(bodyStyleValue);
    }

    public BannerViewModel(){
    }

    public void initialize(Appointment appointment) {
        this.appointment = appointment;
        theme = ContextProvider.getTheme();
    }

    abstract public void bindContent();

    /**
     * Accepts any Object; anything not implementing BannerActionListener, including null, is
     * ignored and any earlier listener is kept.
     */
    public void setListener(Object listener) {
        if (listener instanceof BannerActionListener) {
            this.listener = (BannerActionListener) listener;
        }
    }

    protected void applyPurposeColors(BannerPurpose colorType) {

        // Returning here leaves icon, tintColor, backgroundColor and textColor at their earlier
        // values rather than clearing them.
        if(theme == null || colorType == null){
            return;
        }

        // All eight colors are read before the switch, whatever the purpose.
        Context context = MyChartManager.applicationContext;
        int positiveBGColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR);
        int informationalBGColor = theme.getBrandedColor(context, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR);
        int warningBGColor = theme.getBrandedColor(context, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR);
        int negativeBGColor = theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR);

        int positiveTextColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_TEXT_COLOR);
        int tintColor = theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
        // Warning and critical text colors come from the app's own color resources rather than
        // from the theme.
        int warningTextColor = context.getResources().getColor(R.color.wp_Black);
        int negativeTextColor = context.getResources().getColor(R.color.wp_ErrorTextColor);

        switch (colorType) {
            case SUCCESS:
                this.icon.setValue(R.drawable.wp_icon_circle_check_outline);
                this.backgroundColor.setValue(positiveBGColor);
                this.textColor.setValue(positiveTextColor);
                break;
            // INFORMATIONAL is the only purpose that sets the tintColor observable, and it reuses
            // the same tint for the text color.
            case INFORMATIONAL:
                this.icon.setValue(R.drawable.wp_icon_info);
                this.tintColor.setValue(tintColor);
                this.backgroundColor.setValue(informationalBGColor);
                this.textColor.setValue(tintColor);
                break;
            case WARNING:
                this.icon.setValue(R.drawable.announcements_alert);
                this.backgroundColor.setValue(warningBGColor);
                this.textColor.setValue(warningTextColor);
                break;
            case CRITICAL:
                this.icon.setValue(R.drawable.wp_abnormal);
                this.backgroundColor.setValue(negativeBGColor);
                this.textColor.setValue(negativeTextColor);
                break;
        }
    }

    /**
     * Uses only the entry's appointment; it does not call bindContent or pushObservables itself.
     */
    public void bindItem(AppointmentEntry item) {
        initialize(item.appointment);
    }

}
