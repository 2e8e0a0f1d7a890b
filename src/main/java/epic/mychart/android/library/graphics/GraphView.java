// Graph of a flowsheet row's readings; GraphType is the server's graph type code of a row.
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GraphView extends FrameLayout {

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** How a row's readings are drawn, by the code the server sends in GraphTypes. */
    public enum GraphType {
        LINE("1"),
        BAR("2"),
        POINT("3");

        private final String code;

        GraphType(String code) {
            this.code = code;
        }

        /** @return the type with this code, LINE when no type has it. */
        public static GraphType getEnum(String code) {
            for (GraphType type : values()) {
                if (type.code.equals(code)) {
                    return type;
                }
            }
            return LINE;
        }
    }
}
