// A link found in a message body: where its display text stands in the rewritten body, its target, and whether it is an epichttp link the app handles itself.
package epic.mychart.android.library.messages;

class MessageLink
{
    private final int start;
    private final int end;
    private final String url;
    private final boolean epicHttpLink;

    MessageLink(int start, int end, String url, boolean epicHttpLink)
    {
        this.start = start;
        this.end = end;
        this.url = url;
        this.epicHttpLink = epicHttpLink;
    }

    int getStart()
    {
        return start;
    }

    int getEnd()
    {
        return end;
    }

    String getUrl()
    {
        return url;
    }

    boolean isEpicHttpLink()
    {
        return epicHttpLink;
    }
}
