package epic.mychart.android.library.general;

import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * A utility class which sends audit logs to the web server.
 */

public class AuditLog
{
    private final ArrayList entries = new ArrayList();

    /**
     * Gets a xml string representation of the audit log entries.
     */
    private String serialize() {
        final CustomAsyncTask.Namespace ns = CustomAsyncTask.Namespace.MyChart_2010_Service;

        StringBuilder builder = new StringBuilder();
        builder.append(XmlUtils.openTag("AuditLog", ns));
        builder.append(XmlUtils.openSimpleTag("Logs"));

        for (Object entry : entries) {
            builder.append(((AuditLogEntry)entry).toLogString());
        }

        builder.append(XmlUtils.closeTag("Logs"));
        builder.append(XmlUtils.buildSimpleElement("TimeStamp", DateUtil.formatDateWithType(null, new Date(), DateUtil.DateFormatType.SERVER)));
        builder.append(XmlUtils.closeTag("AuditLog"));
        return builder.toString();
    }

    /**
     * Returns the number of entries that will be sent in an action.
     */
    public int getEntryCount() {
        return entries.size();
    }

    /**
     * Adds a single action to this audit log.
     */
    public void addEntry(AuditLogEntry entry){
        entries.add(entry);
        flush();
    }

    /**
     * Flushes all actions by logging them to the server.
     */
    public void flush(){
        // Log all entries
        if (getEntryCount() > 0) {
            String serializedEntry = serialize();
            CustomAsyncTask task = new CustomAsyncTask(null);
            task.setShowLoading(false);
            task.post("logAudit", serializedEntry);
            entries.clear();
        }
    }

    /**
     * Queues an audit log entry.
     */
    public void queueEntry(AuditLogEntry entry){
        entries.add(entry);
    }
}
