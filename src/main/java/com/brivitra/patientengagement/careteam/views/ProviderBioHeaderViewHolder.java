/*
 * Fills the header row of a provider bio list from an EncounterSpecificProviderBioDetails: photo,
 * name, role, featured pin, member status, last-in-room time and a no-bio notice. The constructor
 * looks up each child view once. bind then sets text and visibility on every call, so a recycled
 * holder carries no content over from its previous item. One theme color taken from the details
 * tints the photo, pin, last-in-room icon, name, role and separator.
 */
package com.brivitra.patientengagement.careteam.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class ProviderBioHeaderViewHolder extends RecyclerView.ViewHolder
{
    private final ProviderImageView photo;
    private final MyChartTextView name;
    private final MyChartTextView role;
    private final View separator;
    private final View featuredView;
    private final ImageView featuredImage;
    private final MyChartTextView memberStatus;
    private final View lastInRoomView;
    private final MyChartTextView lastInRoomText;
    private final ImageView lastInRoomImage;
    private final MyChartTextView noBioText;

    public ProviderBioHeaderViewHolder(View itemView)
    {
        super(itemView);
        photo = itemView.findViewById(R.id.wp_careteam_providerbio_header_image);
        name = itemView.findViewById(R.id.wp_careteam_providerbio_header_name);
        role = itemView.findViewById(R.id.wp_careteam_providerbio_header_role);
        separator = itemView.findViewById(R.id.wp_careteam_providerbio_header_separator);
        featuredView = itemView.findViewById(R.id.wp_careteam_providerbio_header_featured_view);
        featuredImage = itemView.findViewById(R.id.wp_careteam_providerbio_header_featured_image);
        memberStatus = itemView.findViewById(R.id.wp_careteam_providerbio_header_member_status);
        lastInRoomView = itemView.findViewById(R.id.wp_careteam_providerbio_header_last_in_room_time_view);
        lastInRoomText = itemView.findViewById(R.id.wp_careteam_providerbio_header_last_in_room_time_text);
        lastInRoomImage = itemView.findViewById(R.id.wp_careteam_providerbio_header_last_in_room_time_image);
        noBioText = itemView.findViewById(R.id.wp_careteam_providerbio_no_bio_text_view);
    }

    public void bind(EncounterSpecificProviderBioDetails providerBioDetails, boolean isFeatured, boolean hasBio,
            PatientContext patientContext)
    {
        // The theme color is read once and reused for every tinted view below, so all parts of the
        // header match.
        final int color = providerBioDetails.getThemeColor(photo.getContext());

        photo.loadProviderImage(providerBioDetails, providerBioDetails.getName(), patientContext, color, 3);
        name.setText(providerBioDetails.getName());

        // A blank role is collapsed with GONE rather than left as an empty line in the layout.
        String roleString = providerBioDetails.getRoleName(role.getContext());
        if (!StringUtils.isBlank(roleString))
        {
            role.setVisibility(View.VISIBLE);
            role.setText(roleString);
        }
        else
        {
            role.setVisibility(View.GONE);
        }

        featuredView.setVisibility(isFeatured ? View.VISIBLE : View.GONE);
        // The pin is decoded and wrapped in a circular drawable on every bind, filled with the
        // theme color and white, whatever isFeatured is. Only the container's visibility above
        // decides whether it appears.
        Bitmap pinBitmap = BitmapFactory.decodeResource(featuredImage.getResources(), R.drawable.wp_careteam_featured_provider_pin);
        CircularBitmapDrawable pinDrawable = new CircularBitmapDrawable(featuredImage.getContext(), pinBitmap, ' ',
                color, featuredImage.getResources().getColor(R.color.wp_White), 2f);
        featuredImage.setImageDrawable(pinDrawable);

        // Member status is set to the Body font ramp here, and the last-in-room block below
        // switches it to Subtle. The order of these two blocks therefore decides the final font.
        String memberStatusString = providerBioDetails.getMemberStatus(memberStatus.getContext(), patientContext);
        if (!StringUtils.isBlank(memberStatusString))
        {
            memberStatus.setVisibility(View.VISIBLE);
            memberStatus.setText(memberStatusString);
            memberStatus.setFontRamp(FontRamp.Body);
        }
        else
        {
            memberStatus.setVisibility(View.GONE);
        }

        // When last-in-room text exists, its icon is tinted with the theme color and member status
        // drops to the Subtle ramp. When the text is blank, the whole row is GONE and member
        // status keeps Body.
        String lastInRoomTextString = providerBioDetails.getLastInRoomText(lastInRoomText.getContext(), patientContext);
        if (!StringUtils.isBlank(lastInRoomTextString))
        {
            lastInRoomView.setVisibility(View.VISIBLE);
            lastInRoomText.setText(lastInRoomTextString);
            lastInRoomImage.setColorFilter(color);
            memberStatus.setFontRamp(FontRamp.Subtle);
        }
        else
        {
            lastInRoomView.setVisibility(View.GONE);
        }

        // The no-bio notice is the inverse of hasBio, which the caller passes in rather than bind
        // deriving it from the details.
        if (hasBio)
        {
            noBioText.setVisibility(View.GONE);
        }
        else
        {
            noBioText.setVisibility(View.VISIBLE);
        }

        // Colors are applied last, after the visibility decisions, and are set even on a role view
        // that was just hidden.
        name.setTextColor(color);
        separator.setBackgroundColor(color);
        role.setTextColor(color);
    }
}
