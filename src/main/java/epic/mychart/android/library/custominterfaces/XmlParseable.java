package epic.mychart.android.library.custominterfaces;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An interface for XML parseable
 */
public interface XmlParseable {
    /**
     * Method that uses the xmlParser to iterate through an element and their attributes, setting values accordingly.
     * @param parser             The XML parser to parse the data with.
     * @param elementName       The current element being parsed.
     */
    void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException;
}
