/*
 * Builds the provider detail layout once, in the constructor: the photo (or hides it), an optional
 * external-data badge, the name, role and title, the external organization names, and the message
 * and schedule buttons. Button visibility depends on the provider's capabilities, the caller's
 * flags and user-level service checks. Only buttons left visible get this object as their click
 * listener. onClick forwards those clicks to the ProviderActionListener given later through
 * setListener, and clicks are ignored while none is set.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.images.ImageLoader;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.ActivityUtils;

public class ProviderDetailView implements View.OnClickListener {
    /**
     * Receives the provider bound to this view when its message or schedule button is tapped.
     */
    public interface ProviderActionListener{
        void onScheduleClicked(Provider provider);
        void onMessageClicked(Provider provider);
    }

    private View view;
    private Provider provider;
    private ProviderActionListener listener;

    public ProviderDetailView(Context context, Provider provider, boolean showMessage, boolean showSchedule){
        this.provider = provider;
        this.view = LayoutInflater.from(context).inflate(R.layout.wp_spr_patient_providers_detail_fragment, null);

        ProviderImageView photo = (ProviderImageView)view.findViewById(R.id.wp_fragment_pt_providers_photo);

        // If there's a photo, put it in the imageview and keep the image view visible.  Otherwise hide it.
        if (ImageLoader.canLoadImage(provider)) {
            photo.setProvider(provider, provider.getName());
        }
        else {
            photo.setVisibility(View.GONE);
        }

        // If HAPPY_TOGETHER is available and the provider is external, show the external data badge
        // and pad the photo group to make room for it.
        if (WPUser.isServiceAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
            ImageView badge = (ImageView) view.findViewById(R.id.wp_fragment_provider_external_data_badge);
            if (provider.isExternalOrganization())
            {
                RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.wp_fragment_pt_providers_detail_photo_group);
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Converts 8dp to pixels, rounded to the nearest pixel: at density 2.0 this is
                // (int)16.5 = 16.
                int padding = (int) (8.0f * metrics.density + 0.5f);
                // Relative end padding leaves room for the badge on the correct side in both LTR
                // and RTL layouts.
                parent.setPaddingRelative(0, 0, padding, 0);
                badge.setVisibility(View.VISIBLE);
            }
        }

        ((TextView)view.findViewById(R.id.wp_fragment_pt_providers_title)).setText(provider.getName());

        ActivityUtils.setTextOrHide((TextView)view.findViewById(R.id.wp_fragment_pt_providers_type), provider.getRoleText(context));

        ActivityUtils.setTextOrHide((TextView)view.findViewById(R.id.wp_fragment_pt_providers_specialty), provider.getDisplayTitle());

        Button button = (Button)view.findViewById(R.id.wp_fragment_pt_providers_detail_message);

        // The message button needs both provider messaging and the showMessage flag; external
        // providers also need hybrid access, otherwise it is hidden.
        if(provider.isMessageAvailable() && showMessage){
            if(provider.isExternalOrganization() && !ActivityUtils.isHybridAccessAllowed())
                button.setVisibility(View.GONE);
            else
               button.setOnClickListener(this);
        }else{
            button.setVisibility(View.GONE);
        }

        // Adds one start-aligned text row per organization in the provider's org info list.
        if (provider.isExternalOrganization()){
            ViewGroup layout = (LinearLayout)view.findViewById(R.id.wp_fragment_pt_providers_external_org_list);
            for(OrganizationInfo info : provider.getOrgInfo()){
                TextView textView = (TextView)LayoutInflater.from(context).inflate(R.layout.wp_empty_text_view, null);
                textView.setText(info.getOrganizationName());
                textView.setTextAppearance(context, R.style.WP_Text_Subhead_Secondary);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                layout.addView(textView);
            }
        }

        Button scheduleButton = (Button)view.findViewById(R.id.wp_fragment_pt_providers_detail_schedule);

        // All four conditions must hold. When direct scheduling and requests are both available,
        // the label is the schedule text.
        if(showSchedule &&
                (provider.isDirectScheduleAvailable() || provider.isRequestAppointmentAvailable()) &&
                AppointmentService.isSchedulingAvailable() &&
                WPUser.isServiceAvailable(EpicServicesAvailable2017.CARETEAM_SCHEDULING)){
            if(provider.isDirectScheduleAvailable()){
                scheduleButton.setText(R.string.wp_fragment_pt_providers_detail_schedule);
            } else if (provider.isRequestAppointmentAvailable()){
                scheduleButton.setText(R.string.wp_fragment_pt_providers_detail_request);
            }

            // External providers without hybrid access lose the button even after its label was
            // set.
            if (provider.isExternalOrganization() && !ActivityUtils.isHybridAccessAllowed())
                scheduleButton.setVisibility(View.GONE);
            else
                scheduleButton.setOnClickListener(this);
        } else {
            scheduleButton.setVisibility(View.GONE);
        }
    }

    public View getView() {
        return view;
    }

    public void setListener(ProviderActionListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, since both buttons share this listener.
        if(listener != null){
            if(v.getId() == R.id.wp_fragment_pt_providers_detail_message){
                listener.onMessageClicked(provider);
            } else if(v.getId() == R.id.wp_fragment_pt_providers_detail_schedule){
                listener.onScheduleClicked(provider);
            }
        }
    }
}
