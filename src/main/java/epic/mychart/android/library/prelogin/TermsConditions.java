// The organization's terms and conditions (or proxy disclaimer) text, read from the service's <string> result element.
package epic.mychart.android.library.prelogin;

import epic.mychart.android.library.custominterfaces.XmlParseable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TermsConditions implements XmlParseable {
    private String termsText;

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        termsText = parser.nextText();
    }

    public String getTermsText() {
        return termsText;
    }
}
