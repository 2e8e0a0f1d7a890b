/*
 * Builds an advisory's display strings and status color. formatStatus writes into caller-supplied
 * builders and clears the status and date builders first. It then takes one of three paths. A
 * pending update shows pending text with the entered date. Otherwise, when the details are empty
 * or the status is neither Overdue nor Due, a per-status switch picks a color and a template with
 * or without a date. In the remaining case the status details are shown with the Overdue or Due
 * color. getLastDoneText gives the separate last-done line.
 */
package epic.mychart.android.library.healthadvisories;

import android.content.Context;
import android.util.MutableInt;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextHelper;

public final class HealthAdvisoryStatusFormatter
{
    /**
     * Private so the class cannot be instantiated; it has only static helpers.
     */
    private HealthAdvisoryStatusFormatter()
    {
    }

    public static String getLastDoneText(HealthAdvisory advisory, Context context)
    {
        HealthAdvisory.Status status = advisory.getStatus();
        // Completed and Addressed return empty because formatStatus already puts the last-done
        // date into their status text; a null date also returns empty.
        if (advisory.getLastDoneDate() == null || status == HealthAdvisory.Status.Addressed || status == HealthAdvisory.Status.Completed)
        {
            return "";
        }
        else
        {
            return context.getString(R.string.wp_advisories_lastdone, DateUtil.formatDate(context, advisory.getLastDoneDate()));
        }
    }

    /**
     * Results go into the caller's builders and MutableInt rather than a return value. The color
     * is left untouched on the pending path and for unknown statuses, so the caller's prior value
     * shows through.
     */
    public static void formatStatus(HealthAdvisory advisory, Context context, StringBuilder statusStringBuilder,
                                    StringBuilder dateStringBuilder,
                                    MutableInt outStatusColorResId, StringBuilder pendingUpdatesString)
    {
        // pendingUpdatesString is cleared only on the pending path and is never filled by this
        // method.
        statusStringBuilder.setLength(0);
        dateStringBuilder.setLength(0);

        String details = advisory.getStatusDetails();
        HealthAdvisory.Status status = advisory.getStatus();

        // A pending update outranks every status, including one with details.
        if (advisory.getUpdateInfo() != null && advisory.getUpdateInfo().isUpdatePending())
        {
            pendingUpdatesString.setLength(0);

            // The date builder doubles as output and as the test for which template to use.
            dateStringBuilder.append(DateUtil.formatDate(context, advisory.getUpdateInfo().getEnteredDate()));
            if (!TextHelper.isEmpty(dateStringBuilder))
            {
                statusStringBuilder.append(context.getString(R.string.wp_advisory_status_pendingwithdate, dateStringBuilder));
            }
            else
            {
                // An empty formatted date leaves the status text empty, since this path has no
                // date-less pending wording.
                statusStringBuilder.setLength(0);
            }
        }
        else if (TextHelper.isEmpty(details) || (status != HealthAdvisory.Status.Overdue && status != HealthAdvisory.Status.Due))
        {
            switch (status)
            {
                // Each dated case formats one date: if it comes out empty the plain template is
                // used, otherwise the withdate template takes it as argument. NotDue, DueSoon, Due
                // and Overdue use the due date.
                case NotDue:
                    outStatusColorResId.value = R.color.wp_HealthAdvisory_NotDue;
                    dateStringBuilder.append(DateUtil.formatDate(context, advisory.getDueDate()));
                    if (TextHelper.isEmpty(dateStringBuilder))
                    {
                        statusStringBuilder.append(context.getString(R.string.wp_advisory_status_notdue));
                    }
                    else
                    {
                        statusStringBuilder.append(context.getString(R.string.wp_advisory_status_notduewithdate,
                                dateStringBuilder));
                    }
                    break;
                case DueSoon:
                    outStatusColorResId.value = R.color.wp_HealthAdvisory_DueSoon;
                    dateStringBuilder.append(DateUtil.formatDate(context, advisory.getDueDate()));
                    if (TextHelper.isEmpty(dateStringBuilder))
                    {
                        statusStringBuilder.append(context.getString(R.string.wp_advisory_status_duesoon));
                    }
                    else
                    {
                        statusStringBuilder.append(context.getString(R.string.wp_advisory_status_duesoonwithdate,
                                dateStringBuilder));
                    }
                    break;
                // Due and Overdue reach the switch only when their details are empty.
                case Due:
                    outStatusColorResId.value = R.color.wp_HealthAdvisory_Due;
                    dateStringBuilder.append(DateUtil.formatDate(context, advisory.getDueDate()));
                    if (TextHelper.isEmpty(dateStringBuilder))
                    {
                        statusStringBuilder.append(context.getString(R.string.wp_advisory_status_due));
                    }
                    else
                    {
                        statusStringBuilder.append(context.getString(R.string.wp_advisory_status_duewithdate,
                                dateStringBuilder));
                    }
                    break;
                case Overdue:
                    outStatusColorResId.value = R.color.wp_HealthAdvisory_Overdue;
                    dateStringBuilder.append(DateUtil.formatDate(context, advisory.getDueDate()));
                    if (TextHelper.isEmpty(dateStringBuilder))
                    {
                        statusStringBuilder.append(context.getString(R.string.wp_advisory_status_overdue));
                    }
                    else
                    {
                        statusStringBuilder.append(context.getString(R.string.wp_advisory_status_overduewithdate,
                                dateStringBuilder));
                    }
                    break;
                // Completed and Addressed use the last-done date.
                case Completed:
                    outStatusColorResId.value = R.color.wp_HealthAdvisory_Completed;
                    dateStringBuilder.append(DateUtil.formatDate(context, advisory.getLastDoneDate()));
                    if (TextHelper.isEmpty(dateStringBuilder))
                    {
                        statusStringBuilder.append(context.getString(R.string.wp_advisory_status_completed));
                    }
                    else
                    {
                        statusStringBuilder.append(context.getString(R.string.wp_advisory_status_completedwithdate,
                                dateStringBuilder));
                    }
                    break;
                case Addressed:
                    outStatusColorResId.value = R.color.wp_HealthAdvisory_Addressed;
                    dateStringBuilder.append(DateUtil.formatDate(context, advisory.getLastDoneDate()));
                    if (TextHelper.isEmpty(dateStringBuilder))
                    {
                        statusStringBuilder.append(context.getString(R.string.wp_advisory_status_addressed));
                    }
                    else
                    {
                        statusStringBuilder.append(context.getString(R.string.wp_advisory_status_addressedwithdate,
                                dateStringBuilder));
                    }
                    break;
                case Postponed:
                    outStatusColorResId.value = R.color.wp_HealthAdvisory_Postponed;
                    // Postponed uses the postponed date.
                    dateStringBuilder.append(DateUtil.formatDate(context, advisory.getPostponedDate()));
                    if (TextHelper.isEmpty(dateStringBuilder))
                    {
                        statusStringBuilder.append(context.getString(R.string.wp_advisory_status_postponed));
                    }
                    else
                    {
                        statusStringBuilder.append(context.getString(R.string.wp_advisory_status_postponedwithdate,
                                dateStringBuilder));
                    }
                    break;
                // Both show the not-due wording with no date, but with the never-due color.
                case AgedOut:
                case Excluded:
                    outStatusColorResId.value = R.color.wp_HealthAdvisory_NeverDue;
                    statusStringBuilder.append(context.getString(R.string.wp_advisory_status_notdue));
                    break;
                // Any other status shows the raw status inside the unknown template, and no color
                // is set.
                default:
                    statusStringBuilder.append(context.getString(R.string.wp_advisory_status_unknown,
                            advisory.getRawStatus()));
                    break;
            }
        }
        else
        {
            // Only Overdue or Due with non-empty details reach here, and the details text is shown
            // as given.
            statusStringBuilder.append(advisory.getStatusDetails());
            // A literal <blank> in any letter case means no status text, so the builder is
            // emptied; the color is still set below.
            if (statusStringBuilder.toString().equalsIgnoreCase("<blank>"))
            {
                statusStringBuilder.setLength(0);
            }

            if (status == HealthAdvisory.Status.Overdue)
            {
                outStatusColorResId.value = R.color.wp_HealthAdvisory_Overdue;
            }
            else
            {
                outStatusColorResId.value = R.color.wp_HealthAdvisory_Due;
            }
        }
    }
}
