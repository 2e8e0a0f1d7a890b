/*
 * Shows or hides a list row that tells the user medications are hidden from proxies, and words it
 * by how many proxy names it gets. bind resets the reused row's info button, click listener and
 * accessibility delegate before it picks a case, so a holder that earlier showed more than two
 * proxies does not keep that state. Only with more than two names does the row become clickable.
 * The nested listener then opens a dialog that lists every name, one per line.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.happeningsoon.R;

import java.util.List;

/**
 * View for the "hidden medications" notice
 */
public class HiddenMedicationsViewHolder extends RecyclerView.ViewHolder {
    private final MyChartTextView label;
    private final ImageView infoButton;

    public HiddenMedicationsViewHolder(View itemView) {
        super(itemView);
        label = itemView.findViewById(R.id.event_details_hidden_medications_label);
        infoButton = itemView.findViewById(R.id.event_details_hidden_medications_info_button);
    }

    /**
     * With showMedicationsHidden false the row is set GONE and nothing else is touched. A null or
     * empty proxies list gives the generic all-hidden text. A null theme leaves the background as
     * it is and tints the info icon gray.
     */
    public void bind(boolean showMedicationsHidden, @Nullable List proxies, @Nullable IPETheme theme) {
        if (!showMedicationsHidden) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        if (theme != null) {
            itemView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        final Context context = itemView.getContext();

        // clear out anything that gets reused
        infoButton.setVisibility(View.GONE);
        // Reset first: the cases below add the listener and click action back only when there are
        // more than two names.
        itemView.setOnClickListener(null);
        // This default delegate strips the click action and marks the node unclickable, so screen
        // readers do not announce the one-name and two-name rows as buttons.
        itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                info.setClickable(false);
            }
        });

        if (proxies != null && proxies.size() > 0) {
            switch (proxies.size()) {
                case 1:
                    label.setText(context.getString(R.string.wp_happening_soon_medication_hidden_from_one_proxy, proxies.get(0)));
                    break;
                case 2:
                    label.setText(context.getString(R.string.wp_happening_soon_medication_hidden_from_two_proxies, proxies.get(0), proxies.get(1)));
                    break;
                default:
                    // The text carries only the first name and a count of the rest, so with four
                    // names the second argument is "3". The full list is reached through the info
                    // button and the dialog below.
                    label.setText(context.getString(R.string.wp_happening_soon_medication_hidden_from_more_than_two_proxies, proxies.get(0), String.valueOf(proxies.size() - 1)));

                    infoButton.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(new ProxyNamesClickListener(proxies));
                    // Replaces the non-clickable delegate set above, so accessibility services
                    // expose this row as clickable.
                    itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                            info.setClickable(true);
                        }
                    });
                    break;
            }
        } else {
            label.setText(R.string.wp_happening_soon_medications_hidden_all);
            itemView.setOnClickListener(null);
        }

        // Tinting depends on the visibility chosen above, so it must run after the switch. The
        // info button is visible only in the more-than-two case.
        if (infoButton.getVisibility() == View.VISIBLE) {
            if (theme != null) {
                infoButton.setColorFilter(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.LINK_COLOR));
            } else {
                infoButton.setColorFilter(Color.GRAY);
            }
        }
    }

    /**
     * Keeps the list passed to bind and shows it in a dialog when the row is tapped.
     */
    private static class ProxyNamesClickListener implements View.OnClickListener {
        private final List proxyNames;

        ProxyNamesClickListener(List names) {
            proxyNames = names;
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onClick(View v) {
            // Returns without a dialog when there is no view, context or list to show.
            if (v == null || v.getContext() == null || proxyNames == null) {
                return;
            }

            Drawable hiddenMedsIcon = v.getContext().getDrawable(R.drawable.wp_schedule_hide_medications_icon);

            // The message joins the names with line breaks, so a list of three names shows as
            // three lines. The OK button only dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext())
                    .setTitle(R.string.wp_happening_soon_medications_hidden_header)
                    .setMessage(TextUtils.join("\n", proxyNames))
                    .setIcon(hiddenMedsIcon)
                    .setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.create().show();
        }
    }
}
