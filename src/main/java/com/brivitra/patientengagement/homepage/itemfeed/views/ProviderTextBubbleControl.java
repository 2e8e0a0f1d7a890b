/*
 * Renders a message preview bubble with the sender name, preview text, an optional sent date and
 * an avatar, all colored from the item's tab color. On each bind, the bubble body, outline and
 * tail layers are tinted with two lighter blends of that color. The avatar is a person photo when
 * the sender is a MyChart user whose id matches someone in the patient context's person list;
 * otherwise it is a provider image. Whichever avatar is not used is made invisible. Child views
 * are looked up on the first bind, and the view fields and initViews are protected, so subclasses
 * can reach them.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.auxiliary.TabColorHelper;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ProviderTextBubbleViewModel;

import java.util.List;

public class ProviderTextBubbleControl extends LinearLayout {

    protected ProviderImageView providerImage;
    protected PersonImageView personImage;
    protected MyChartTextView personName;
    protected MyChartTextView messagePreview;
    protected ImageView messageTail;
    protected ImageView messageTailBorder;
    protected View messageBackground;
    private MyChartTextView dateSent;

    public ProviderTextBubbleControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProviderTextBubbleControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Called lazily from bind. An override must still set personName, because bind checks that
     * field to decide whether the lookup has happened.
     */
    protected void initViews() {
        providerImage = ((ProviderImageView) findViewById(R.id.wp_provider_photo));
        personImage = ((PersonImageView) findViewById(R.id.wp_person_photo));
        personName = ((MyChartTextView) findViewById(R.id.wp_person_name));
        messagePreview = ((MyChartTextView) findViewById(R.id.wp_message_preview));
        messageTail = ((ImageView) findViewById(R.id.wp_message_tail));
        messageTailBorder = ((ImageView) findViewById(R.id.wp_message_tail_border));
        messageBackground = findViewById(R.id.wp_message_background);
        dateSent = (MyChartTextView) findViewById(R.id.wp_date_sent);
    }

    public void bind(ProviderTextBubbleViewModel bindable) {
        if (personName == null) {
            initViews();
        }
        int backgroundColor = TabColorHelper.getColor(bindable.getTabColor(), getContext());
        // Example with a tab color of 0xFF0000FF: blendARGB truncates each channel of
        // c*(1-r)+white*r. The 0.5 blend gives 0xFF7F7FFF for the outline, and the 0.85 blend
        // gives the lighter 0xFFD8D8FF for the body.
        int bubbleColor = ColorUtils.blendARGB(backgroundColor, Color.WHITE, .5f);
        int bodyColor = ColorUtils.blendARGB(backgroundColor, Color.WHITE, .85f);

        personName.setText(bindable.getPersonName());
        messagePreview.setText(bindable.getMessagePreview());
        // A blank date removes the view with GONE instead of leaving an empty gap.
        if (!StringUtils.isBlank(bindable.getDateSentDisplayText())) {
            dateSent.setText(bindable.getDateSentDisplayText());
            dateSent.setVisibility(View.VISIBLE);
        } else {
            dateSent.setVisibility(View.GONE);
        }

        // A new drawable is fetched and mutated on each bind so tinting does not spill onto other
        // bubbles that share the resource. Layer 0 is the body and layer 1 the outline.
        LayerDrawable backgroundDrawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.wp_message_bubble_oval).mutate();
        backgroundDrawable.getDrawable(0).setTint(bodyColor);
        backgroundDrawable.getDrawable(1).setTint(bubbleColor);
        // The tail takes the body color and its border takes the outline color, matching layers 0
        // and 1 of the bubble background.
        Drawable tail = ContextCompat.getDrawable(getContext(), R.drawable.wp_hmp_new_tail);
        Drawable tailBorder = ContextCompat.getDrawable(getContext(), R.drawable.wp_hmp_new_tail_border);

        UiUtil.tintDrawable(tail, bodyColor);
        UiUtil.tintDrawable(tailBorder, bubbleColor);
        messageTail.setImageDrawable(tail);
        messageTailBorder.setImageDrawable(tailBorder);
        messageBackground.setBackground(backgroundDrawable);

        boolean isMyChart = bindable.isSenderMyChartUser();
        String senderWPRId = bindable.getSenderWprId();
        boolean setSenderImage = false;

        // Both conditions are needed: only MyChart senders are matched against the person list,
        // and a null id would throw when equalsIgnoreCase is called on it.
        if (isMyChart && senderWPRId != null) {
            List<IPEPerson> personList = bindable.getPatientContext().getPersonList();
            if (personList != null) {
                // The first person whose identifier matches ignoring case wins, and null entries
                // are skipped. The person image is drawn at size 48 with the outline color.
                for (IPEPerson person : personList) {
                    if (person != null && senderWPRId.equalsIgnoreCase(person.getIdentifier())) {
                        setSenderImage = true;
                        int imageSize = 48;
                        personImage.setPerson(person, imageSize, bubbleColor);
                        break;
                    }
                }
            }
        }

        // INVISIBLE, not GONE, so the hidden avatar still takes up its layout space.
        if (setSenderImage) {
            providerImage.setVisibility(View.INVISIBLE);
            personImage.setVisibility(View.VISIBLE);
        } else {
            // The last argument is UiUtil.dpToPx of 1, truncated to an int.
            providerImage.setProvider(bindable.getPersonImage(), bindable.getPersonName(),
                    bindable.getPatientContext(), bodyColor, bubbleColor, (int) UiUtil.dpToPx(getContext(), 1));

            personImage.setVisibility(View.INVISIBLE);
            providerImage.setVisibility(View.VISIBLE);
        }
    }
}
