package epic.mychart.android.library.customactivities;

/**
 * Base of the library's screens shown before sign-in (splash, choosing an organization, saved
 * organizations). They need no signed-in session.
 */
public abstract class PreLoginMyChartActivity extends MyChartActivity {
}
