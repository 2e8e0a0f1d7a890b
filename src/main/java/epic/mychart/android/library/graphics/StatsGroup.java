package epic.mychart.android.library.graphics;

import java.util.ArrayList;
import java.util.List;

/**
 * The running stats of a graph's data, one per series, whose bounds a DateCanvasHelper takes in.
 */
public class StatsGroup {
    private final List<RunningStats> stats = new ArrayList<>();

    public List<RunningStats> getStats() {
        return stats;
    }
}
