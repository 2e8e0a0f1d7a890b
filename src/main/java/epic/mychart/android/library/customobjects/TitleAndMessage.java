package epic.mychart.android.library.customobjects;

/**
 * A title and a message shown together (for example in an alert about a video visit).
 */
public class TitleAndMessage {
    public final String title;
    public final String message;

    public TitleAndMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
