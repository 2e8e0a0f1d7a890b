/*
 * Shows a share token to the user, with instructions naming the person it is shared with and a
 * live countdown to when it expires. newInstance puts the token, expiration, accessor name and
 * patient context into the arguments, and onCreate copies them into fields. onCreateView fills the
 * instructions, token text and dismiss button. onStart sends an accessibility focus event for the
 * title and tints the badge icon. onResume starts a one-second CountDownTimer that rewrites the
 * expiration label, and onPause cancels it. Both expiry and dismissal hand the token back through
 * the listener, if one has been set.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ShareEverywhereTokenFragment extends Fragment {
    /**
     * Bundle keys used by newInstance to store the constructor values and by onCreate to read them
     * back.
     */
    private static final String ARG_SHARE_TOKEN = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_SHARE_TOKEN";
    private static final String ARG_EXPIRATION = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_EXPIRATION";
    private static final String ARG_ACCESSOR_NAME = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_ACCESSOR_NAME";
    private static final String ARG_PATIENT_CONTEXT = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_PATIENT_CONTEXT";

    private String shareToken;
    private Date expiration;
    private String accessorName;
    private PatientContext patientContext;
    /**
     * Set only through setListener and not stored in the arguments. While it is null, expiry and
     * dismissal notifications are dropped.
     */
    private ShareTokenListener listener;
    private CoreButton dismissButton;
    /**
     * Holds a timer only between startCountdown and stopCountdown; null otherwise.
     */
    private CountDownTimer timer;

    public interface ShareTokenListener {
        void onShareTokenExpired(String shareToken);
        void onShareTokenDismissed(String shareToken);
    }

    /**
     * Click target for the dismiss button. It only notifies the listener and does not remove the
     * fragment.
     */
    private void onDismissClick(View v){
        notifyDismissed();
    }

    /**
     * Duration is measured from the current clock, so a token whose expiration has already passed
     * gives a duration of zero and the timer finishes straight away.
     */
    private void startCountdown(){
        final Date now = new Date();
        long timerDuration = Math.max(0, expiration.getTime() - now.getTime());
        // Paints the label right away so the first value shows before the timer runs.
        updateExpirationText(timerDuration);
        // Ticks every 1000 ms. For example, an expiration 90,000 ms away first shows 1:30, then
        // counts down one second per tick.
        timer = new CountDownTimer(timerDuration, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateExpirationText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Reads the field at finish time, so a listener set after the countdown started
                // still gets the expiry.
                ShareTokenListener listener = ShareEverywhereTokenFragment.this.listener;
                if(listener != null)
                    listener.onShareTokenExpired(shareToken);
            }
        }.start();
    }

    /**
     * Safe to call repeatedly: nulling the field turns later calls into no-ops until the next
     * startCountdown.
     */
    private void stopCountdown(){
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Formats the localized instructions with the accessor name and the site name, then colors the
     * site name and makes it bold. It finds the span range by searching the formatted text for the
     * site name. The string resource must therefore place that argument in the text. If the name
     * starts at index 40, both spans cover 40 up to 40 plus its length.
     */
    private SpannableStringBuilder buildInstructionsText(){
        String text = "";
        if (getContext() != null) {
            text = StringUtils.getStringBidi(getContext(), R.string.wp_share_everywhere_active_token_instructions, accessorName, "www.shareeverywhere.com");
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        int indexStart = text.indexOf("www.shareeverywhere.com");
        // The end index is exclusive, so it points just past the last character of the site name.
        int indexEnd = indexStart + "www.shareeverywhere.com".length();
        int color = getContext().getResources().getColor(R.color.wp_share_everywhere_token_card_color);

        // INCLUSIVE_EXCLUSIVE extends a span over text inserted at its start but not over text
        // inserted at its end.
        ssb.setSpan(new ForegroundColorSpan(color), indexStart, indexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), indexStart, indexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    @SuppressWarnings("unused")
    public static ShareEverywhereTokenFragment newInstance(String shareToken, Date expiration, String accessorName, PatientContext patientContext){
        // Everything goes into the arguments Bundle so it can be restored on recreation. The Date
        // is stored as Serializable and the PatientContext as Parcelable.
        ShareEverywhereTokenFragment fragment = new ShareEverywhereTokenFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_SHARE_TOKEN, shareToken);
        arguments.putSerializable(ARG_EXPIRATION, expiration);
        arguments.putString(ARG_ACCESSOR_NAME, accessorName);
        arguments.putParcelable(ARG_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Formats the remaining milliseconds as minutes:seconds. For 125,000 ms: toMinutes gives 2,
     * and 125 seconds % 60 gives 5, so the label is 2:05. Minutes are not capped at 59, so
     * 3,700,000 ms shows 61:40. Locale.US fixes the digits used. The fragment's view must already
     * exist, which holds from onResume on.
     */
    private void updateExpirationText(long timerDuration){
        String expiresIn = getContext().getString(
                R.string.wp_share_everywhere_token_expiration,
                String.format(
                        Locale.US,
                        "%d:%02d",
                        (int) TimeUnit.MILLISECONDS.toMinutes(timerDuration),
                        (int) (TimeUnit.MILLISECONDS.toSeconds(timerDuration) % TimeUnit.MINUTES.toSeconds(1))
                )
        );
        // The label is looked up on every update instead of being cached in a field.
        MyChartTextView tv = (MyChartTextView) getView().findViewById(R.id.wp_share_everywhere_share_token_expiration);
        tv.setText(expiresIn);
    }

    @SuppressWarnings("unused")
    public void setListener(ShareTokenListener listener){
        this.listener = listener;
    }

    @SuppressWarnings("WeakerAccess")
    public void notifyDismissed(){
        // The local copy makes the null check and the call use the same reference.
        ShareTokenListener listener = this.listener;
        if(listener != null)
            listener.onShareTokenDismissed(shareToken);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments, every field stays at whatever value it already has.
        if (arguments == null)
            return;

        // Each field is filled only while it is still null, so a value already present is not
        // replaced.
        if (shareToken == null)
            shareToken = arguments.getString(ARG_SHARE_TOKEN);
        if (expiration == null)
            expiration = (Date) arguments.getSerializable(ARG_EXPIRATION);
        if (accessorName == null)
            accessorName = arguments.getString(ARG_ACCESSOR_NAME);
        if (patientContext == null)
            patientContext = (PatientContext) arguments.getParcelable(ARG_PATIENT_CONTEXT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_sew2_token_fragment, container, false);

        // The background is branded only when the patient context has an organization; otherwise
        // the layout's own background stays.
        if (patientContext.getOrganization() != null) {
            v.setBackgroundColor(patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Instructions text
        MyChartTextView tv = (MyChartTextView) v.findViewById(R.id.wp_share_everywhere_token_instructions);
        tv.setText(buildInstructionsText());

        // Share token
        tv = (MyChartTextView) v.findViewById(R.id.wp_share_everywhere_share_token);
        tv.setText(shareToken);

        // Dismiss button
        dismissButton = (CoreButton) v.findViewById(R.id.wp_share_everywhere_dismiss_token_button);
        dismissButton.setType(CoreButton.ButtonType.STANDARD);
        dismissButton.setTone(ButtonTone.NEGATIVE);
        // The dismiss button routes to onDismissClick, which reports the dismissal through the
        // listener.
        dismissButton.setOnClickListener(this::onDismissClick);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ticks while paused. onResume computes the duration from the clock again, so time
        // spent paused still counts down.
        stopCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh timer each resume replaces the one cancelled in onPause.
        startCountdown();
    }

    @Override
    public void onStart() {
        super.onStart();

        final MyChartTextView titleView = (MyChartTextView) getView().findViewById(R.id.wp_share_everywhere_token_title);
        // Posting queues the focus event on the view's message queue instead of sending it during
        // onStart.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                titleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        });

        ImageView badgeIcon = (ImageView) getView().findViewById(R.id.wp_share_everywhere_token_icon);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.wp_icon_share);
        // The tint comes from the current theme returned by ContextProvider, not from the patient
        // context's organization theme.
        UiUtil.tintDrawable(drawable, ContextProvider.getCurrentTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        badgeIcon.setImageDrawable(drawable);
    }
}
