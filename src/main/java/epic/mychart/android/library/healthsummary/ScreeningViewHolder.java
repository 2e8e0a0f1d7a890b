/*
 * Binds one screening to a card, with a title, instruction text and an action button that opens
 * the web screenings screen. The title and instructions use the screening's own display name and
 * instructions when these are not empty. Otherwise they fall back to strings chosen by screening
 * type and status. The button is shown only when the screening requires action, and its label also
 * depends on the status.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.ui.MyChartTextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.screenings.WebScreeningsActivity;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class ScreeningViewHolder extends HealthSummaryViewHolder {
    private MyChartTextView titleView;
    private MyChartTextView instructionsView;
    private BottomButton actionButton;

    public ScreeningViewHolder(@NonNull final View view) {
        super(view);
        titleView = view.findViewById(R.id.wp_title_screening);
        instructionsView = view.findViewById(R.id.wp_instructions_screening);
        actionButton = view.findViewById(R.id.wp_screening_action_button);
    }

    /**
     * Each step reads only the screening and the context, so the order of the three calls does not
     * affect the result.
     */
    public void bind(@NonNull Screening screening, Context context) {
        setTitle(screening, context);
        setInstructions(screening, context);
        bindActionButton(screening, context);
    }

    public void bindActionButton(@NonNull final Screening screening, @NonNull final Context context) {
        // The click listener is replaced on every bind, so a recycled holder always acts on the
        // screening it was last bound to. When no action is required, the button is hidden.
        if (screening.isActionRequired()) {
            setButtonText(screening, context);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    launchScreeningWeb(screening, context);
                }
            });
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * set text for the action button, changes based on screening status
     *
     * @param screening the screening the button will act on
     */
    private void setButtonText(Screening screening, Context context) {
        String buttonText;
        // Only NotStarted and DocumentationRequired have labels. A screening with any other status
        // that still requires action gets a button with empty text.
        switch (screening.getStatus()) {
            case NotStarted:
                buttonText = context.getString(R.string.wp_screening_button_start);
                break;
            case DocumentationRequired:
                buttonText = context.getString(R.string.wp_screening_button_docs_required);
                break;
            default:
                buttonText = "";
                break;
        }
        actionButton.setText(buttonText);
    }

    /**
     * set the instructional string based on the screening's instructions field and screening status
     *
     * @param screening the screening the instr. will correspond to
     */
    private void setInstructions(Screening screening, Context context) {
        String instr;
        if (!TextHelper.isEmpty(screening.getInstructions())) {
            instr = screening.getInstructions();
        } else if (screening.getType() == Screening.ScreeningType.Immunizations) {
            switch (screening.getStatus()) {
                case NotStarted:
                    instr = context.getString(R.string.wp_screening_instructions_immhx_1);
                    break;
                case DocumentationSubmitted:
                    instr = context.getString(R.string.wp_screening_instructions_immhx_3);
                    break;
                default:
                    instr = "";
                    break;
            }
        } else {
            switch (screening.getStatus()) {
                case NotStarted:
                    instr = context.getString(R.string.wp_screening_instructions_tb_1);
                    break;
                case DocumentationSubmitted:
                    instr = context.getString(R.string.wp_screening_instructions_tb_3);
                    break;
                case DocumentationRequired:
                    instr = context.getString(R.string.wp_screening_instructions_tb_2);
                    break;
                case FollowUpNeeded:
                    instr = context.getString(R.string.wp_screening_instructions_tb_4);
                    break;
                case Completed:
                    instr = context.getString(R.string.wp_screening_instructions_tb_5);
                    break;
                default:
                    instr = "";
                    break;
            }
        }
        instructionsView.setText(instr);
    }

    /**
     * set the title string based on the screening's display name or screening type
     *
     * @param screening the screening that the title will correspond to
     */
    private void setTitle(Screening screening, Context context) {
        String title;
        // The display name wins whenever it is not empty. Otherwise Immunizations and TB get fixed
        // titles, and any other type gets an empty title.
        if (!TextHelper.isEmpty(screening.getDisplayName())) {
            title = screening.getDisplayName();
        } else {
            switch (screening.getType()) {
                case Immunizations:
                    title = context.getString(R.string.wp_screening_title_immhx);
                    break;
                case TB:
                    title = context.getString(R.string.wp_screening_title_tb);
                    break;
                default:
                    title = "";
                    break;
            }
        }
        titleView.setText(title);
        // The accessibility description is built from the resolved title, including a fallback
        // title, with an empty string as the second argument.
        titleView.setContentDescription(context.getString(R.string.wp_screening_accessibility_banner_summary, title, ""));
    }

    /**
     * start the web screenings activity
     *
     * @param screening the screening to pass as extra data
     */
    private void launchScreeningWeb(Screening screening, Context context) {
        // The context is cast to HealthSummaryActivity when the activity is started, so this
        // holder must be bound with that activity as its context. The result comes back with
        // request code 1.
        Intent i = new Intent(context, WebScreeningsActivity.class);
        ArrayList<Parameter> extraParams = new ArrayList<>();
        // The screening type is sent as its numeric value, not as its name.
        extraParams.add(new Parameter("type", Integer.toString(screening.getType().getValue())));
        String templateId = screening.getTemplateId();
        // The template parameter is added only when the screening has a non-empty template id.
        if (!TextHelper.isEmpty(templateId))
            extraParams.add(new Parameter("template", templateId));
        i.putParcelableArrayListExtra("ExtraParameters", extraParams);
        ((HealthSummaryActivity) context).startActivityForResult(i, 1);
    }
}
