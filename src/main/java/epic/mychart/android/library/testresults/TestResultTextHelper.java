/*
 * Turns test result models into display text, and into the ordered list of detail sections for the
 * result detail screen. The text helpers choose a style or a localized format string based on
 * which fields of a TestComponent or TestSpecimen are blank, abnormal or present. They fall back
 * to a placeholder string when a value is blank. buildSections creates each candidate
 * DetailSection, keeps only those whose hasContent is true, and counts the content-bearing ones
 * for the no-information section. All members are static and share no state.
 */
package epic.mychart.android.library.testresults;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.detailsections.ActionDetailSection;
import epic.mychart.android.library.testresults.detailsections.AddendaDetailSection;
import epic.mychart.android.library.testresults.detailsections.CommentDetailSection;
import epic.mychart.android.library.testresults.detailsections.ComponentDetailSection;
import epic.mychart.android.library.testresults.detailsections.DetailSection;
import epic.mychart.android.library.testresults.detailsections.GraphableResultsDetailSection;
import epic.mychart.android.library.testresults.detailsections.HtmlImpressionSection;
import epic.mychart.android.library.testresults.detailsections.ImpressionSection;
import epic.mychart.android.library.testresults.detailsections.MoreDataSection;
import epic.mychart.android.library.testresults.detailsections.NarrativeSection;
import epic.mychart.android.library.testresults.detailsections.NoInformationSection;
import epic.mychart.android.library.testresults.detailsections.NoteSection;
import epic.mychart.android.library.testresults.detailsections.ScanImagesSection;
import epic.mychart.android.library.testresults.detailsections.StatusSection;
import epic.mychart.android.library.testresults.detailsections.TestHeaderSection;
import epic.mychart.android.library.testresults.detailsections.TranscriptionSection;
import epic.mychart.android.library.testresults.detailsections.WarningSection;
import epic.mychart.android.library.testresults.interfaces.TestResultListener;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class for dealing with test results. Note: This class contains a lot of public static methods, so don't be alarmed.
 */
public final class TestResultTextHelper
{

    /**
     * Appends the section only when hasContent is true and returns 1 or 0, so callers can add the
     * result to a running count of sections actually kept. A section that returns 0 is dropped
     * from the list.
     */
    private static int addSection(@NonNull DetailSection section, @NonNull List<DetailSection> sections){
        if(section.hasContent()) {
            sections.add(section);
            return 1;
        }
        return 0;
    }

    /**
     * Parses a {@link TestComponent}'s value and returns the correctly themed value text as a CharSequence.
     *
     * @return A CharSequence containing the test result value with the correct theme applied to it.
     */
    public static CharSequence getValueText(@NonNull Context context, @NonNull TestComponent resultComponent) {
        // The abnormal flag picks the value style here; the same flag drives the label style in
        // getComponentLabel and the wording in getComponentSummary.
        int valueStyle = resultComponent.isAbnormal() ? R.style.WP_Text_TestResultValueAbnormal : R.style.WP_Text_TestResultValue;
        SpannableStringBuilder valueText = new SpannableStringBuilder();
        String testComponentValue = resultComponent.getValue();
        // A blank value is replaced by the localized null-value string, so the styled text is
        // never empty.
        valueText.append(StringUtils.isBlank(testComponentValue) ? context.getString(R.string.wp_testdetail_acc_component_value_null) : testComponentValue);
        // One span covers the whole built text, from 0 to its length, so the entire value or its
        // placeholder takes the chosen appearance.
        valueText.setSpan(new TextAppearanceSpan(context, valueStyle), 0, valueText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return valueText;
    }

    /**
     * Gets properly formatted specimen list text for a given {@link TestResultDetail}
     *
     * @return A formatted string for a result's specimen list.
     */
    @Nullable
    public static String getSpecimensText(@NonNull Context context, @Nullable TestResultDetail resultDetail) {
        List<String> specimenLines = new ArrayList<>();

        // Returns null, not an empty string, when there is no detail or no specimen list.
        if (resultDetail == null || resultDetail.getSpecimens() == null) {
            return null;
        }

        // A specimen whose fields are all blank yields a null line from getSpecimenLine and is
        // skipped, so it adds no empty row between newlines.
        for (TestSpecimen specimen : resultDetail.getSpecimens().getItems()) {
            String line = getSpecimenLine(context, specimen);
            if (!TextHelper.isEmpty(line)) {
                specimenLines.add(line);
            }
        }

        // With no usable specimens this joins an empty list and returns an empty string rather
        // than null.
        return TextUtils.join("\n", specimenLines);
    }

    /**
     * Gets a properly formatted text for a specimen line item based on the present fields in the
     * TestSpecimen model that is received.
     *
     * @return A formatted string for a single specimen.
     */
    private static String getSpecimenLine(@NonNull Context context, @NonNull TestSpecimen specimen) {
        // The date stays an empty string when there is no collection date, so it counts as blank
        // in the checks below.
        String specimenDate = "";
        if (specimen.getCollectionDate() != null) {
            specimenDate = DateUtil.formatDate(context, specimen.getCollectionDate());
        }

        boolean dateIsBlank = StringUtils.isBlank(specimenDate);
        boolean sourceIsBlank = StringUtils.isBlank(specimen.getSource());
        boolean typeIsBlank = StringUtils.isBlank(specimen.getType());

        // Picks the most complete format string for whichever of date, source and type are
        // non-blank, checking all three first and ending with single fields. For example, a date
        // and a type with a blank source skip the first two branches and use the date-and-type
        // string.
        if (!dateIsBlank && !sourceIsBlank && !typeIsBlank) {
            return context.getString(R.string.wp_test_results_collection_date_source_type, specimenDate, specimen.getSource(), specimen.getType());
        } else if (!dateIsBlank && !sourceIsBlank) {
            return context.getString(R.string.wp_test_results_collection_date_source, specimenDate, specimen.getSource());
        } else if (!dateIsBlank && !typeIsBlank) {
            return context.getString(R.string.wp_test_results_collection_date_type, specimenDate, specimen.getType());
        } else if (!sourceIsBlank && !typeIsBlank) {
            return context.getString(R.string.wp_test_results_collection_source_type, specimen.getSource(), specimen.getType());
        } else if (!dateIsBlank) {
            return context.getString(R.string.wp_test_results_collection_date, specimenDate);
        } else if (!sourceIsBlank) {
            return context.getString(R.string.wp_test_results_collection_source, specimen.getSource());
        } else if (!typeIsBlank) {
            return context.getString(R.string.wp_test_results_collection_type, specimen.getType());
        } else {
            // Nothing to show; getSpecimensText drops null lines.
            return null;
        }
    }

   /**
     * Builds the sections for the Test Result Detail Activity.
     *
     * @param testDetails The test detail object.
     * @return The detail sections to show in the Test Result Detail activity.
     */
    public static List<DetailSection> buildSections(@NonNull TestResultDetail testDetails, @NonNull TestResultListener listener, IComponentHost componentHost, @NonNull FragmentActivity context, String patientId, PatientContext org) {
        // The list order is the call order below: warning and header first, then the content and
        // component sections, then no-information, status and action.
        ArrayList<DetailSection> sections = new ArrayList<>();
        // Returns an empty list rather than null when no detail is given.
        if(testDetails == null){
            return sections;
        }
        // Counts only the sections from MoreDataSection through the component sections. The
        // warning, header, no-information, status and action sections are added without being
        // counted.
        int numSections = 0;
        addSection(new WarningSection(testDetails, listener), sections);
        addSection(new TestHeaderSection(testDetails, listener, componentHost, context, patientId, org), sections);
        numSections += addSection(new MoreDataSection(testDetails, listener), sections);
        numSections += addSection(new CommentDetailSection(testDetails, listener), sections);
        numSections += addSection(new NoteSection(testDetails, listener), sections);
        numSections += addSection(new AddendaDetailSection(testDetails, listener), sections);
        numSections += addSection(new TranscriptionSection(testDetails, listener), sections);
        numSections += addSection(new HtmlImpressionSection(testDetails, listener), sections);
        numSections += addSection(new NarrativeSection(testDetails, listener), sections);
        numSections += addSection(new ImpressionSection(testDetails, listener), sections);
        numSections += addSection(new ScanImagesSection(testDetails, listener), sections);
        // Components are split by whether they carry an HTML value: each one that does gets its
        // own ComponentDetailSection, while the rest share one GraphableResultsDetailSection. For
        // example, three components of which one has HTML give one graphable section holding two
        // components plus one component section, adding 2 to the count.
        ArrayList<TestComponent> componentsWithComments = new ArrayList<>();
        ArrayList<TestComponent> componentsNoComments = new ArrayList<>();
        for(TestComponent comp : testDetails.getComponents().getItems()){
            if(!StringUtils.isBlank(comp.getHtmlValue())){
                componentsWithComments.add(comp);
            }else{
                componentsNoComments.add(comp);
            }
        }
        // Counted only when at least one component lacks an HTML value, since this section's
        // hasContent needs a non-empty list.
        numSections += addSection(new GraphableResultsDetailSection(componentsNoComments, listener), sections);
        for(TestComponent comp : componentsWithComments){
            numSections += addSection(new ComponentDetailSection(comp, listener), sections);
        }
        // Must follow every counted section so the count it receives includes all of them.
        addSection(new NoInformationSection(numSections), sections);
        // Status and action are added whatever the count, each still filtered by its own
        // hasContent.
        addSection(new StatusSection(testDetails), sections);
        addSection(new ActionDetailSection(testDetails, listener), sections);

        return sections;
    }

    /**
     * Gets properly formatted source component name text for a test result component.
     *
     * @return A CharSequence containing the source component text.
     */
    public static CharSequence getComponentLabel(@NonNull Context context, @NonNull TestComponent component) {
        // The name takes the abnormal or normal body style; the units always use the secondary
        // subhead style.
        int appearanceId = component.isAbnormal() ? R.style.WP_Text_Body_Abnormal : R.style.WP_Text_Body;
        Resources res = context.getResources();
        // When the wp_is_right_to_left resource is true, the two pieces are passed to
        // buildSpannedText in swapped order, units first, each with its own style.
        boolean rightToLeft = res.getBoolean(R.bool.wp_is_right_to_left);
        if (!rightToLeft) {
            return TextHelper.buildSpannedText(context, component.getName(), appearanceId, component.getUnits(),
                    R.style.WP_Text_Subhead_Secondary);
        } else {
            return TextHelper.buildSpannedText(context, component.getUnits(), R.style.WP_Text_Subhead_Secondary, component.getName(),
                    appearanceId);
        }
    }

    /**
     * Gets a properly formatted string describing the name, value, unit, range, and comments of a
     * test result component.
     *
     * @return A String for the name, value, unit, range, and comments of the component.
     */
    public static String getComponentSummary(@NonNull Context context, @NonNull TestComponent component) {
        // Builds one sentence from one of sixteen format strings. The string is chosen by four
        // facts checked in a fixed order: units present, range text present, abnormal, comments
        // present. Each absent fact drops its argument from the format call.
        boolean isAbnormal = component.isAbnormal();
        String rangeText = component.getRangeText(context);
        String value = component.getValue();
        // An empty value becomes the null-value placeholder before any format is chosen, so every
        // branch receives a value argument.
        if (TextHelper.isEmpty(value)) {
            value = context.getString(R.string.wp_testdetail_acc_component_value_null);
        }

        // With units, the range-and-units formats are tried first; without range text the code
        // falls through to the units-only formats.
        if (!TextHelper.isEmpty(component.getUnits())) {
            if (!TextHelper.isEmpty(rangeText)) {
                if (isAbnormal) {
                    if (!TextHelper.isEmpty(component.getComments())) {
                        return context.getString(
                                R.string.wp_testdetail_acc_component_value_unit_range_abnormal_comments,
                                component.getName(), value, component.getUnits(), rangeText, component.getComments());
                    }
                    return context.getString(R.string.wp_testdetail_acc_component_value_unit_range_abnormal,
                            component.getName(), value, component.getUnits(), rangeText);
                } else {
                    if (!TextHelper.isEmpty(component.getComments())) {
                        return context.getString(R.string.wp_testdetail_acc_component_value_unit_range_comments,
                                component.getName(), value, component.getUnits(), rangeText, component.getComments());
                    }
                    return context.getString(R.string.wp_testdetail_acc_component_value_unit_range,
                            component.getName(), value, component.getUnits(), rangeText);
                }
            }
            if (isAbnormal) {
                if (!TextHelper.isEmpty(component.getComments())) {
                    return context.getString(
                            R.string.wp_testdetail_acc_component_value_unit_abnormal_comments, component.getName(), value,
                            component.getUnits(), component.getComments());
                }
                return context.getString(R.string.wp_testdetail_acc_component_value_unit_abnormal,
                        component.getName(), value, component.getUnits());
            } else {
                if (!TextHelper.isEmpty(component.getComments())) {
                    return context.getString(R.string.wp_testdetail_acc_component_value_unit_comments,
                            component.getName(), value, component.getUnits(), component.getComments());
                }
                return context.getString(R.string.wp_testdetail_acc_component_value_unit,
                        component.getName(), value, component.getUnits());
            }
        }

        // Reached only when units are empty. For example, a normal component with range text and
        // no comments uses the value-range string with name, value and range.
        if (!TextHelper.isEmpty(rangeText)) {
            if (isAbnormal) {
                if (!TextHelper.isEmpty(component.getComments())) {
                    return context.getString(R.string.wp_testdetail_acc_component_value_range_abnormal_comments,
                            component.getName(), value, rangeText, component.getComments());
                }
                return context.getString(R.string.wp_testdetail_acc_component_value_range_abnormal,
                        component.getName(), value, rangeText);
            }

            if (!TextHelper.isEmpty(component.getComments())) {
                return context.getString(R.string.wp_testdetail_acc_component_value_range_comments,
                        component.getName(), value, rangeText, component.getComments());
            }
            return context.getString(R.string.wp_testdetail_acc_component_value_range,
                    component.getName(), value, rangeText);
        }

        // With neither units nor range, only the abnormal flag and the comments still vary the
        // wording.
        if (isAbnormal) {
            if (!TextHelper.isEmpty(component.getComments())) {
                return context.getString(R.string.wp_testdetail_acc_component_value_abnormal_comments,
                        component.getName(), value, component.getComments());
            }
            return context.getString(R.string.wp_testdetail_acc_component_value_abnormal,
                    component.getName(), value);
        }

        if (!TextHelper.isEmpty(component.getComments())) {
            return context.getString(R.string.wp_testdetail_acc_component_value_comments,
                    component.getName(), value, component.getComments());
        }

        // Plainest case: name and value only.
        return context.getString(R.string.wp_testdetail_acc_component_value, component.getName(), value);
    }

}
