/*
 * Builds and binds springboard menu buttons for a list of SpringboardItem2 entries, reusing a
 * passed-in view when one is given. Each button carries two tags: a ViewHolder with its icon,
 * badge and title views, and the bound item. getFeature reads the item back for clicks, async icon
 * loads and badge refreshes. Badges start from an item's getOrder when bound and are recomputed by
 * refreshBadge from a feature-to-count map. Binding also staggers an icon pop and a title fade by
 * position.
 */
package epic.mychart.android.library.springboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.List;
import java.util.Map;

class SpringboardMenuAdapter {
    /**
     * Caches the child views of one button so rebinding a reused view skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        ImageView icon;
        TextView badge;
        TextView title;
    }

    private final Activity activity;
    /**
     * Every element must be a SpringboardItem2, because getView casts it.
     */
    private final List items;

    SpringboardMenuAdapter(Activity activity, List items) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Positive counts show as locale-formatted numbers, -1 shows the bang string for an unknown
     * count, and 0 or any other negative hides the badge. A visible badge gets a negative end
     * margin of a quarter of its layout width (width 40 gives -10), so it overhangs its end edge.
     */
    private void updateBadge(SpringboardMenuAdapter.ViewHolder holder, int num) {
        if (num > 0) {
            holder.badge.setText(String.format(LocaleUtil.getAndroidFormatterLocale(), "%d", num));
            holder.badge.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.badge.getLayoutParams();
            params.setMarginEnd(-(params.width / 4));
            holder.badge.setLayoutParams(params);
        }
        else if (num == -1) {
            holder.badge.setText(R.string.wp_general_bang);
            holder.badge.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.badge.getLayoutParams();
            params.setMarginEnd(-(params.width / 4));
            holder.badge.setLayoutParams(params);
        }
        else {
            holder.badge.setVisibility(View.GONE);
        }
    }

    /**
     * Custom features launch themselves. All others go through startExternalActivity with the
     * item's title and an UNKNOWN feature type.
     */
    private void launchFeature(SpringboardItem2 feature, Intent intent) {
        if (feature instanceof CustomFeature) {
            ((CustomFeature)feature).launchDirect(activity, intent);
        }
        else {
            ActivityUtils.startExternalActivity(activity, intent, feature.getTitle(), false, 423, CustomFeature.WPFeatureType.UNKNOWN);
        }
    }

    static SpringboardItem2 getFeature(View view) {
        return (SpringboardItem2) view.getTag(R.id.wp_key_tag_button);
    }

    /**
     * Reuses convertView when given, otherwise inflates a new button without attaching it to the
     * parent.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.wp_spr_main_menu_button, parent, false);
        }

        // The holder is created once per view and kept in its tag, so reused views skip the
        // lookups.
        ViewHolder holder = (ViewHolder) view.getTag(R.id.wp_key_tag_viewholder);
        if (holder == null) {
            holder = new ViewHolder();
            holder.icon = view.findViewById(R.id.MainMenuButton_Image);
            holder.badge = view.findViewById(R.id.MainMenuButton_Badge);
            holder.title = view.findViewById(R.id.MainMenuButton_Text);
            view.setTag(R.id.wp_key_tag_viewholder, holder);
        }

        final SpringboardItem2 item2 = (SpringboardItem2) this.items.get(position);
        // The item tag is set before the icon load starts, so the load callback can check whether
        // the row was rebound.
        view.setTag(R.id.wp_key_tag_button, item2);

        /* Set our icon */
        Drawable icon = item2.getIcon(this.activity);
        if (icon != null) {
            holder.icon.setImageDrawable(icon);
        }
        else {
            // Clears the icon first so a reused view never shows the previous item's image while
            // loading.
            holder.icon.setImageDrawable(null);
            final ImageView iconView = holder.icon;
            final View rowView = view;
            if ((item2 instanceof IImageDataSource) && ImageLoader.canLoadImage((IImageDataSource)item2)) {
                // Loading is asynchronous; the image is set only if the row still shows this item.
                ImageLoader.loadImage(holder.icon.getContext(), (IImageDataSource)item2, new IImageLoaderListener() {
                    @Override
                    public void onImageLoaded(BitmapDrawable image, IImageDataSource source) {
                        // Compares by identity; if the view was rebound to another item meanwhile,
                        // the late image is dropped.
                        if (iconView != null && getFeature(rowView) == item2) {
                            iconView.setImageDrawable(image);
                        }
                    }

                    @Override
                    public void onImageLoadFailed(IImageDataSource source) {
                        // no-op
                    }
                });
            }
        }

        /* Set our badge, if present */
        int badgeNum = item2.getOrder();
        updateBadge(holder, badgeNum);

        // Click listener
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = item2.getIntent(SpringboardMenuAdapter.this.activity);
                if (intent != null) {
                    SpringboardMenuAdapter.this.launchFeature(item2, intent);
                }
                else if (item2 instanceof CustomFeature) {
                    CustomFeature cf = (CustomFeature)item2;
                    if (cf.getFeatureType() == CustomFeature.WPFeatureType.FDI) {
                        cf.launch(SpringboardMenuAdapter.this.activity, null, null);
                    }
                }
            }
        });

        holder.title.setText(item2.getTitle());
        updateContentDescription(view, badgeNum);

        /* Now animate everything */
        /* First, the icon booping into place */
        Animation boopAnim = AnimationUtils.loadAnimation(activity, R.anim.wp_boop);
        // Delays each row by 50ms per position, so position 4 starts 200ms after position 0.
        boopAnim.setStartOffset(position * 50);
        boopAnim.setInterpolator(new OvershootInterpolator(4.0f));
        holder.icon.setAnimation(boopAnim);

        /* Next, the text fading in just after */
        Animation textFadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.wp_appear);
        textFadeInAnim.setDuration(activity.getResources().getInteger(R.integer.wp_main_animationduration));
        textFadeInAnim.setStartOffset(position * 50);
        holder.title.setAnimation(textFadeInAnim);

        return view;
    }

    /**
     * Reads the title from the item tag, so it needs getView's binding first. A positive count
     * appends the plural notification text (3 selects the quantity form for 3), -1 appends the
     * uncounted text, and other values leave just the title.
     */
    void updateContentDescription(View view, int badgeCount) {
        SpringboardItem2 item = getFeature(view);
        String description = item.getTitle();
        if (badgeCount > 0) {
            description += "\n" +
                    activity.getResources().getQuantityString(
                            R.plurals.wp_springboard_new_notifications_accessibility_text,
                            badgeCount, badgeCount);
        } else if (badgeCount == -1) {
            description += "\n" +
                    activity.getString(R.string.wp_springboard_new_notifications_no_count_accessibility_text);
        }
        view.setContentDescription(description);
    }

    /**
     * Only SpringboardFeatureItem rows change; other items keep their badge. setId stores the new
     * count on the item before the badge and description are updated. The view must already be
     * bound by getView so both tags exist.
     */
    void refreshBadge(View view, Map feature2BadgeNumMap) {
        ViewHolder holder = (ViewHolder) (view.getTag(R.id.wp_key_tag_viewholder));
        SpringboardItem2 item = getFeature(view);

        if (item instanceof SpringboardFeatureItem) {
            SpringboardFeatureItem featureItem = (SpringboardFeatureItem)item;

            /* Now update our badge. First, get the new count */
            int newBadgeCount = featureItem.getFeatureType().makeBadgeNum(feature2BadgeNumMap);

            // Cache the new badge count
            featureItem.setId(newBadgeCount);

            // And finally update the badge view
            updateBadge(holder, newBadgeCount);
            updateContentDescription(view, newBadgeCount);
        }
    }
}
