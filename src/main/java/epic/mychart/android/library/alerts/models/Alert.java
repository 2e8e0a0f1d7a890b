// The base of every alert the library shows for a patient: its type, count, patient and the screen a tap opens.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.alerts.IPEAlert;

import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.BaseAlert;
import epic.mychart.android.library.api.alerts.IWPAlert;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.SpringboardFeatureItem;

public abstract class Alert extends BaseAlert implements IWPAlert, IPEAlert {

    private final AlertType type;
    private final int count;
    private int patientIndex;
    private boolean read;
    private boolean dismissed;

    protected Alert(AlertType type, int count, int patientIndex) {
        this.type = type;
        this.count = count;
        this.patientIndex = patientIndex;
    }

    /** Takes type, count, patient and read/dismissed state from the alert the server sent. */
    protected Alert(DummyAlert dummyAlert) {
        this(dummyAlert.getAlertType(), dummyAlert.getCount(), dummyAlert.getPatientIndex());
        this.read = dummyAlert.isRead();
        this.dismissed = dummyAlert.isDismissed();
    }

    public AlertType getType() {
        return type;
    }

    public AlertType getAlertType() {
        return type;
    }

    /** The SDK's kind of this alert (lab results only), or null. */
    @Override
    public PEAlertType getPEAlertType() {
        switch (type) {
            case NEW_INPATIENT_LAB:
                return PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB;
            case NEW_LABS:
            case NEW_OUTPATIENT_LAB:
                return PEAlertType.ALERT_TYPE_NEW_OUTPATIENT_LAB;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    /** The index of the alert's patient in the current user's patients; negative when it is about no patient. */
    public int getPatientIndex() {
        return patientIndex;
    }

    /** The person the alert is about, as an index into the current user's patients. */
    public int getPersonId() {
        return patientIndex;
    }

    @Override
    public IWPPatient getPatient() {
        return WPUser.getCurrentUserOrNew().getPatientAt(patientIndex);
    }

    public boolean isRead() {
        return read;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    /** True for alerts the app can't show itself; they are summed up per patient and shown on the website. */
    public boolean isHandledElsewhere() {
        return false;
    }

    @Override
    public abstract String getDisplayString(Context context);

    /** @return the intent that opens the alert's screen, or null if it opens none. */
    public Intent getIntent(Context context) {
        return null;
    }

    public Intent getActivityIntent(Context context) {
        return getIntent(context);
    }

    /** @return the intent that opens the feature, as its springboard item does. */
    protected Intent getFeatureIntent(Context context, BaseFeatureType feature) {
        return SpringboardFeatureItem.createIntent(context, feature);
    }

    /**
     * The count in words of one of the alert's plurals; the patient form (the "for this patient"
     * wording) when the alert is about another patient than the user.
     */
    protected String getCountString(Context context, int pluralsResId, int patientPluralsResId) {
        int resId = patientIndex > 0 && patientPluralsResId != 0 ? patientPluralsResId : pluralsResId;
        return context.getResources().getQuantityString(resId, count, String.valueOf(count));
    }

    public Bitmap getCustomImage() {
        return null;
    }

    /** @return the alert's icon, 0 for none. */
    public int getDefaultImageResId() {
        return 0;
    }
}
