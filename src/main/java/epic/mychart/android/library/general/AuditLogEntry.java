/*
 * Records one audit event at construction time: the account ID of the current user, a
 * server-format timestamp, the log type, the action and a comment prefixed with device details.
 * Two XML renderings exist: writeTo streams a WPLog element in the MyChart 2010 service namespace
 * through an XmlWriter, while toLogString builds a plain WPLog string, which is the form
 * AuditLog.serialize concatenates inside its own namespaced AuditLog element.
 */
package epic.mychart.android.library.general;

import android.os.Build;

import com.brivitra.patientengagement.core.utilities.AuditUtil;

import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.Date;

/**
 * A model object which represents an audit log entry. This class is used to audit significant events.
 */
public class AuditLogEntry
{
    private final String accountId;
    private final String timestamp;
    private final AuditUtil.CommandActionType actionType;
    private final AuditUtil.LogType logType;
    private final String comment;

    public AuditLogEntry(AuditUtil.LogType type, AuditUtil.CommandActionType action, String comment, boolean useUnauthenticatedUser) {
        WPUser.getCurrentUserOrNew();
        // When useUnauthenticatedUser is false, getCurrentUser() is dereferenced directly, so a
        // current user must exist or a NullPointerException is thrown.
        if (useUnauthenticatedUser) {
            this.accountId = WPUser.getCurrentUserOrNew().accountId;
        } else {
            this.accountId = WPUser.getCurrentUser().accountId;
        }

        // The timestamp is fixed when the entry is created, not when it is sent;
        // AuditLog.serialize adds its own send-time TimeStamp beside the entries.
        timestamp = DateUtil.formatDateWithType(null, new Date(), DateUtil.DateFormatType.SERVER);
        actionType = action;
        logType = type;
        // Example: release "13", model "X1" and comment "Opened" give "Android 13 X1 Opened"; a
        // null comment is formatted as the text "null".
        this.comment = String.format("Android %s %s %s", Build.VERSION.RELEASE, Build.MODEL, comment);
    }

    public AuditLogEntry(AuditUtil.LogType type, AuditUtil.CommandActionType action, String comment) {
        // Defaults to the authenticated current user.
        this(type, action, comment, false);
    }

    public String getAccountId() {
        return accountId;
    }

    public void writeTo(XmlWriter xmlWriter) throws IOException {
        final CustomAsyncTask.Namespace ns = CustomAsyncTask.Namespace.MyChart_2010_Service;

        xmlWriter.startTagInNamespace("WPLog", ns);
        xmlWriter.writeElement("AccountID", accountId, ns);
        xmlWriter.writeElement("TimeStamp", timestamp, ns);
        // Type and Action are written as the numeric values from getValue(), not as enum names.
        xmlWriter.writeElement("Type", String.valueOf(logType.getValue()), ns);
        xmlWriter.writeElement("Action", String.valueOf(actionType.getValue()), ns);
        xmlWriter.writeElement("Comment", comment, ns);
        xmlWriter.endTagInNamespace("WPLog", ns);
    }

    /*
     * Converts an audit log entry into its xml log entry equivalent.
     */
    public String toLogString()  {
        // Same fields and order as writeTo, but without a namespace on any element.
        StringBuilder builder = new StringBuilder();
        builder.append(XmlUtils.openSimpleTag("WPLog"));
        builder.append(XmlUtils.buildSimpleElement("AccountID", accountId));
        builder.append(XmlUtils.buildSimpleElement("TimeStamp", timestamp));
        builder.append(XmlUtils.buildSimpleElement("Type", String.valueOf(logType.getValue())));
        builder.append(XmlUtils.buildSimpleElement("Action", String.valueOf(actionType.getValue())));
        builder.append(XmlUtils.buildSimpleElement("Comment", comment));
        builder.append(XmlUtils.closeTag("WPLog"));
        return builder.toString();
    }
}
