// Server response of the outside-organization data update status request; passed on whole in the update broadcast.
package epic.mychart.android.library.community;

import java.io.Serializable;

public class GetCommunityUpdateStatusResponse implements Serializable {
}
