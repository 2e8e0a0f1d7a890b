/*
 * Shows an introductory screen for linking community accounts. createLaunchIntent packs a title
 * and an optional subtitle string resource id into extras, and onInitialize reads them back.
 * onInitialize then applies the current theme's colors, loads a half-size intro image and fills a
 * grid with one icon-and-label item per entry in features. The load-related overrides report that
 * nothing needs loading. onLoadSucceeded shows the community alert and records a new-feature
 * marker only for users lacking the manage-external-accounts service. No state is saved or
 * restored, so the screen is rebuilt from its launch intent each time.
 */
package epic.mychart.android.library.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.ThisDeviceStore;

/**
 * Activity shown to users to inform them of Happy Together functionality
 */
public class CommunityOnboardingActivity extends TitledMyChartActivity
{
    /**
     * Set by populateFeatureGrid before any item is created; createFeatureItem passes it as the
     * inflation parent.
     */
    private SmartGridLayout gridLayout = null;
    /**
     * Fixed display order of the grid; each entry becomes exactly one grid item, so adding an
     * entry here adds a cell.
     */
    private final BaseFeatureType[] features = {
            BaseFeatureType.TEST_RESULTS_LIST,
            BaseFeatureType.MESSAGES_LIST,
            BaseFeatureType.APPOINTMENTS_LIST,
            BaseFeatureType.MEDICATIONS_LIST,
            BaseFeatureType.HEALTH_SUMMARY,
            BaseFeatureType.CARE_TEAM
    };

    /**
     * Proxy mode is reported no matter who is signed in.
     */
    @Override
    protected boolean isProxyMode()
    {
        return true;
    }

    @Override
    protected boolean hasRequiredData()
    {
        return true;
    }

    @Override
    protected void onActivityStateRestored(Bundle savedInstance)
    {
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.wp_community_onboarding;
    }

    @Override
    protected void onSaveState(Bundle outState)
    {
    }

    @Override
    protected void onLoadSucceeded()
    {
        // Only accounts without COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS get the alert, and for them the
        // HAPPY_TOGETHER value, converted to its string form, is stored through ThisDeviceStore as
        // the new-feature alert.
        if(!WPUser.hasFeature(EpicServicesAvailable2018.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS))
        {
            CommunityUtil.showCommunityAlert(this);
            ThisDeviceStore.setNewFeatureAlert(String.valueOf(EpicServicesAvailable2017.HAPPY_TOGETHER));
        }
    }

    @Override
    protected void onLoadFailed()
    {

    }

    @Override
    protected boolean isDataLoaded()
    {
        // Paired with hasRequiredData returning true and no retained state, so this screen's
        // content comes only from resources and the launch intent.
        return false;
    }

    @Override
    protected Object buildRetainedState()
    {
        return null;
    }

    @Override
    protected boolean restoreCustomInstance(Object instance)
    {
        return false;
    }

    @Override
    protected void onInitialize()
    {
        // Expects the extras written by createLaunchIntent; a subtitle id of 0 means no subtitle,
        // and a missing title id falls back to the generic onboarding title.
        Bundle intentExtras = getIntent().getExtras();
        int subtitleId = intentExtras.getInt("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_SUBTITLE", 0);
        int titleId = intentExtras.getInt("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_TITLE", R.string.wp_community_onboarding_title_generic);

        // The subtitle view is only filled and made visible when a real resource id was passed;
        // otherwise it keeps the visibility set by the layout.
        if(subtitleId != 0)
        {
            TextView subtitle = findViewById(R.id.wp_community_onboarding_subtitle);
            subtitle.setText(subtitleId);
            subtitle.setVisibility(View.VISIBLE);
        }

        TextView title = findViewById(R.id.wp_community_onboarding_title);
        title.setText(titleId);

        setTitle(getString(R.string.wp_community_link_my_accounts_title));

        IPETheme theme = ContextProvider.getCurrentTheme();
        // With no current theme, the layout's own background and title colors stay in place.
        if(theme != null)
        {
            findViewById(R.id.wp_community_onboarding_container).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            title.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }

        setTitle("");

        loadIntroImage();
        populateFeatureGrid();
    }

    /**
     * Loads the introduction image from resources and scales to 50%
     */
    private void loadIntroImage()
    {
        ImageView imageView = findViewById(R.id.wp_community_onboarding_introduction_image);
        // The drawable must be bitmap-backed because scaleHalfDrawable casts it to BitmapDrawable.
        imageView.setImageDrawable(scaleHalfDrawable(ContextCompat.getDrawable(CommunityOnboardingActivity.this, R.drawable.wp_happy_together_intro)));
    }

    /**
     * Loads the feature grid with views
     */
    private void populateFeatureGrid()
    {
        gridLayout = findViewById(R.id.wp_community_onboarding_activities_item_grid);
        // getDimension returns pixels as a float, and rounding gives the integer item width, e.g.
        // 120.4px becomes 120.
        gridLayout.setItemWidth(Math.round(getResources().getDimension(R.dimen.wp_community_onboarding_feature_list_item_width)));

        for(BaseFeatureType featureItem : features)
        {
            View child = createFeatureItem(R.layout.wp_community_onboarding_feature_list_item, featureItem);
            gridLayout.addView(child);
        }
        // The grid is revealed only after all six feature items have been added.
        gridLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Scales a given drawable by half
     * @param drawable Drawable - UI element to be scaled
     * @return Drawable - The scaled image
     */
    private Drawable scaleHalfDrawable(Drawable drawable)
    {
        // A drawable that is not a BitmapDrawable, such as a vector drawable, makes this cast
        // throw ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap image = bitmapDrawable.getBitmap();
        // The int cast truncates, e.g. 401x300 becomes 200x150; filtering is off, so pixels are
        // sampled without smoothing.
        image = Bitmap.createScaledBitmap(image, (int)(image.getWidth() * 0.5), (int)(image.getHeight() * 0.5), false);
        return new BitmapDrawable(getResources(), image);
    }

    /**
     * Creates a view for a given feature type with the given layout
     * @param layout int - id of view layout to inflate
     * @param feature BaseFeatureType - type of feature item to build
     * @return View - the feature's view
     */
    private View createFeatureItem(int layout, BaseFeatureType feature)
    {
        // Inflating against the grid with attachToRoot false gives the item the grid's layout
        // parameters, while populateFeatureGrid does the actual add.
        View featureView = LayoutInflater.from(this).inflate(layout, gridLayout, false);
        ((ImageView) featureView.findViewById(R.id.wp_community_onboarding_activities_item_image)).setImageDrawable(feature.getIcon(this));
        ((TextView) featureView.findViewById(R.id.wp_community_onboarding_activities_item_label)).setText(feature.getName(this));

        return featureView;
    }

    /**
     * Creates an intent to launch the activity
     * @param context Context
     * @param titleId int - id of the resource to use for the onboarding title
     * @param subtitleId int - id of the resource to use for the onboarding subtitle
     * @return The intent to launch the activity
     */
    public static Intent createLaunchIntent(Context context, int titleId, int subtitleId)
    {
        // These keys must match the ones onInitialize reads; passing 0 as subtitleId keeps the
        // subtitle hidden.
        Intent intent = new Intent(context, CommunityOnboardingActivity.class);
        intent.putExtra("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_SUBTITLE", subtitleId);
        intent.putExtra("epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_TITLE", titleId);
        return intent;
    }
}
