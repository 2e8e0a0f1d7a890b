/*
 * Wraps a BaseFeatureType as a springboard entry, taking its icon, availability and launch intent
 * from that type. Launch intents take one of two paths: a component intent built from the current
 * patient context, or an explicit activity intent that may carry a remote-session flag and is then
 * adjusted by the feature type.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * The feature item class used for displaying items in the springboard
 */
public class SpringboardFeatureItem extends SpringboardItem implements PatientSpringboardItem {
    private final BaseFeatureType featureType;

    SpringboardFeatureItem(String name, @NonNull BaseFeatureType featureType, @Nullable Map<?, Integer> badgeInfo) {
        // The badge number computed from badgeInfo is stored as the item's id, which
        // SpringboardItem returns from getOrder.
        super(name, featureType.makeBadgeNum(badgeInfo));
        this.featureType = featureType;
    }

    @Override
    public Intent getIntent(Context ctx) {
        return createIntent(ctx, featureType);
    }

    public static Intent createIntent(Context ctx, BaseFeatureType featureType) {
        return createIntentWithLink(ctx, featureType, null);
    }

    public static Intent createIntentWithLink(Context ctx, BaseFeatureType featureType, DeepLink deepLink) {
        Intent destIntent = null;

        // A missing deep link is passed on as an empty string rather than null.
        String deepLinkUrl = deepLink == null ? "" : deepLink.getUrl();
        if (featureType.isComponentFeature(deepLinkUrl)) {
            destIntent = featureType.getComponentIntent(ctx,
                    ContextProvider.get().getPatientContext(WebServer.instance, WPUser.getCurrentUser(), WPUser.getCurrentPatient()),
                    deepLink);
        } else {
            destIntent = new Intent(ctx, featureType.getActivityClass());

            try {
                // The activity class is instantiated through its public no-arg constructor only to
                // ask whether it supports remote organization sessions; if it does, the
                // hasH2GSupported extra is set to true.
                Constructor<?> constructor = featureType.getActivityClass().getConstructor();
                if (constructor.newInstance() instanceof IRemoteOrganizationSupport &&
                        ((IRemoteOrganizationSupport) constructor.newInstance()).isRemoteSessionSupported()) {
                    destIntent.putExtra("hasH2GSupported", true);
                }
            } catch (Exception ex) {
                // Any reflection failure, such as no public no-arg constructor, is only printed,
                // so the intent is still returned without the extra.
                ex.printStackTrace();
            }

            // Runs after the extra is set, and only on the activity path.
            featureType.modifyIntent(destIntent, ctx);
        }

        return destIntent;
    }

    @Override public Drawable getIcon(Context ctx) {
        return featureType.getIcon(ctx);
    }

    BaseFeatureType getFeatureType() {
        return featureType;
    }

    @Override
    public boolean isAvailableFor(IWPPatient patient) {
        return featureType.isEnabledFor(patient);
    }

}
