/*
 * Empty abstract base class whose only constructor just calls super.
 */
package epic.mychart.android.library.healthadvisories;

public abstract class HealthAdvisoryBase2 {
    public HealthAdvisoryBase2(){
        super();
    }

}
