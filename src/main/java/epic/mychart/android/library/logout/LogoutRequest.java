/*
 * Builds the XML body of a logout audit request. The constructor stores only the time stamp, and
 * toXml writes a LogoutRequest element holding that time stamp, the logout log type, the put
 * action and a fixed comment. An optional LogoutAuditItems block follows those elements.
 */
package epic.mychart.android.library.logout;

import com.brivitra.patientengagement.core.utilities.AuditUtil;

import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.List;
import java.util.ListIterator;

/**
 * LogoutRequest -  represents the request that would be sent to post to the server.
 *
 */

public class LogoutRequest {
    private String timeStamp;
    private List auditItems;

    //region Constructor

    public LogoutRequest(String timeStamp){
        this.timeStamp = timeStamp;
        auditItems = null;
    }

    //endregion

    /**
     * Returns this LogoutRequest in the form of an XML string.
     */
    public String toXml() throws IOException {
        // Elements are written in document order, so TimeStamp, Type, Action and Comment always
        // appear in that order inside LogoutRequest. Type and Action carry the numeric values of
        // the audit enums, written as decimal strings.
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2018_Service);
        writer.startDefaultDocument();

        writer.startTag("LogoutRequest");
        writer.writeDefaultElementNonNil("TimeStamp", timeStamp);
        writer.writeDefaultElementNonNil("Type", String.valueOf(AuditUtil.LogType.Logout.getValue()));
        writer.writeDefaultElementNonNil("Action", String.valueOf(AuditUtil.CommandActionType.Put.getValue()));
        writer.writeDefaultElementNonNil("Comment", "Logout");

        // The audit block is written only for a non-null, non-empty list. Each entry is cast to
        // AuditLogEntry, so any other element type would throw ClassCastException during
        // serialization.
        if(auditItems != null && auditItems.size() > 0){
            writer.startTag("LogoutAuditItems");
            ListIterator auditItemsIterator = auditItems.listIterator();

            while(auditItemsIterator.hasNext()){
                AuditLogEntry auditItem = (AuditLogEntry) auditItemsIterator.next();
                auditItem.writeTo(writer);
            }
            writer.endTag("LogoutAuditItems");
        }
        writer.endTag("LogoutRequest");

        writer.endDocument();

        return writer.toString();
    }
}
