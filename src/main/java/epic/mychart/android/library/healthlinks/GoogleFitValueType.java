/*
 * Gives each of two value kinds its short key string, through a per-constant override of
 * getValueTypeString.
 */
package epic.mychart.android.library.healthlinks;

public enum GoogleFitValueType {
    INTEGER_VALUE{
        @Override
        public String getValueTypeString(){
            return "intVal";
        }
    },
    FLOAT_POINT_VALUE{
        @Override
        public String getValueTypeString(){
            return "fpVal";
        }
    };

    public abstract String getValueTypeString();
}
