/*
 * Contract for objects that write themselves onto a caller-supplied OutputStream, possibly
 * throwing IOException.
 */
package epic.mychart.android.library.custominterfaces;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamWritable {
    void writeTo(OutputStream wpOut) throws IOException;
}
