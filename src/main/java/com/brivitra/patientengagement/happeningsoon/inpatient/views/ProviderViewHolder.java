/*
 * Binds one provider row, with name, photo and chevron, and reports a tap on the row to the
 * ProviderClickListener. A null provider hides the whole row instead of showing empty content.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.ProviderClickListener;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;

/**
 * Holder for a single provider entry. Views are looked up once in the constructor and refilled by
 * bindProvider.
 */
public class ProviderViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private MyChartTextView nameText;
    private ProviderImageView providerImage;
    private ImageView chevron;

    public ProviderViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        findViews();
    }

    private void findViews() {
        nameText = rootView.findViewById(R.id.event_details_appointment_provider_name);
        providerImage = rootView.findViewById(R.id.event_details_appointment_provider_image);
        chevron = rootView.findViewById(R.id.event_details_appointment_provider_chevron);
    }

    /**
     * The click listener captures this provider, so a tap reports the provider bound last. The
     * image is loaded through ProviderImageView with the given patient context.
     */
    public void bindProvider(final InpatientEventDetailsProvider provider, PatientContext patientContext, final ProviderClickListener listener) {
        if (provider == null) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
            nameText.setText(provider.getName());
            providerImage.setProviderImage(provider, provider.getName(), patientContext);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onProviderClicked(provider);
                }
            });
            // The chevron is tinted with the subtle text color on each visible bind.
            TintHelper.tintImageView(chevron, itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
        }
    }
}
