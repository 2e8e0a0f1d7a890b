// A web service reply kept as its raw XML, with the unlinked organizations and DXR flag of its link header and the paging facts its body reports.
package epic.mychart.android.library.sharedmodel;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import epic.mychart.android.library.utilities.XmlUtils;

public class ServiceResponse {
    private String responseBody = "";
    private List organizations = new ArrayList();
    private boolean hasDxrLink;

    private boolean parsed;
    private final List<String> removedItems = new ArrayList<>();
    private final List<IncrementalLoadingTracker> incrementalLoadingTrackers = new ArrayList<>();
    private boolean lastPage = true;
    private boolean moreItems;

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody == null ? "" : responseBody;
        parsed = false;
    }

    public String getResponseXml() {
        return responseBody;
    }

    public String getResponseString() {
        return responseBody;
    }

    public void setOrganizations(List organizations) {
        this.organizations = organizations == null ? new ArrayList() : organizations;
    }

    /** @return the organizations of the link header whose link did not succeed */
    public List getOrganizations() {
        return organizations;
    }

    /** @return the items shown beside the reply's own: the organizations whose data could not be had */
    public List getAdditionalItems() {
        return organizations;
    }

    public void setHasDxrLink(boolean hasDxrLink) {
        this.hasDxrLink = hasDxrLink;
    }

    public boolean hasDxrLink() {
        return hasDxrLink;
    }

    /** @return the ids the body lists under RemovedItems */
    public List<String> getRemovedItems() {
        parseBody();
        return removedItems;
    }

    /** @return the body's IsLastPage flag; true when it has none */
    public boolean isLastPage() {
        parseBody();
        return lastPage;
    }

    /** @return the body's HasMoreItems (or LoadMore) flag */
    public boolean hasMoreItems() {
        parseBody();
        return moreItems;
    }

    /** @return the body's IncrementalLoadingTracker elements, one per organization */
    public List<IncrementalLoadingTracker> getIncrementalLoadingTrackers() {
        parseBody();
        return incrementalLoadingTrackers;
    }

    private void parseBody() {
        if (parsed) {
            return;
        }
        parsed = true;
        removedItems.clear();
        incrementalLoadingTrackers.clear();
        lastPage = true;
        moreItems = false;
        if (responseBody.isEmpty()) {
            return;
        }
        try {
            XmlPullParser parser = XmlUtils.createPullParser(responseBody);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = XmlUtils.getLocalName(parser);
                    switch (name.toLowerCase(Locale.US)) {
                        case "removeditems":
                            XmlUtils.readStringElements(parser, parser.next(), removedItems, name);
                            break;
                        case "islastpage":
                            lastPage = Boolean.parseBoolean(parser.nextText().trim());
                            break;
                        case "hasmoreitems":
                        case "loadmore":
                            moreItems = Boolean.parseBoolean(parser.nextText().trim());
                            break;
                        case "incrementalloadingtracker":
                            IncrementalLoadingTracker tracker = new IncrementalLoadingTracker();
                            tracker.parseXml(parser, name);
                            incrementalLoadingTrackers.add(tracker);
                            break;
                        default:
                            break;
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // a body that is no XML reports no paging facts
        }
    }
}
