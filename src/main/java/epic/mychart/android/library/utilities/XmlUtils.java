/*
 * Reads and builds XML text with the XmlPullParser API. String helpers build tags and elements,
 * escape entities and form versioned namespace URIs, while the parsing helpers walk a pull parser
 * forward one event at a time. Parsing entry points take either a raw string, which
 * createPullParser wraps in a namespace-aware parser, or a parser already positioned inside a
 * document, so they can run inside an XmlParseable's own parseXml. Element names are compared by
 * local name with any prefix dropped, mostly ignoring case. Most parse failures are logged or
 * printed and an empty or partly filled result is returned; the read methods that declare their
 * exceptions throw instead.
 */
package epic.mychart.android.library.utilities;

import android.util.Log;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.DeliveryMethodListImpl;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Utility class for XML processing / parsing.
 */
public final class XmlUtils {
    /**
     * These are service version names that getNamespaceUri turns into URNs; they are mutable
     * statics, so reassigning one changes every URI built afterwards.
     */
    public static String namespace2021 = "MyChartMobile.2021.Services";
    public static String namespace2019 = "MyChartMobile.2019.Services";
    public static String namespace2018 = "MyChartMobile.2018.Services";
    public static String namespace2017 = "MyChartMobile.2017.Services";
    public static String namespace2016 = "MyChartMobile.2016.Services";
    public static String namespace2015 = "MyChartMobile.2015.Services";
    public static String namespace2014 = "MyChartMobile.2014.Services";
    public static String namespace2013 = "MyChartMobile.2013.Services";
    public static String namespace2012 = "MyChartMobile.2012.Services";
    public static String namespace2011 = "MyChartMobile.2011.Services";
    public static String namespace2010 = "MyChartMobile.2010.Services";

    /**
     * Namespace and element names of string-to-string dictionary entries, written by
     * XmlWriter.writeKeyValuePair; the schema-instance namespace holds the nil attribute read by
     * isNil and written by XmlWriter.
     */
    static final String XMLNS_ARRAYS_2003 = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
    static final String XMLNS_XMLSCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";
    static final String ELEMENT_KEYVALUEOFSTRINGSTRING = "KeyValueOfstringstring";
    static final String ELEMENT_KEY = "Key";
    static final String ELEMENT_VALUE = "Value";


    /**
     * Adds the text of each element whose local name is "string" (any case) to output, stopping at
     * the END_TAG of endingElementName or the end of the document. The caller passes its current
     * event so that event is not skipped. The returned event is where reading stopped, usually
     * that END_TAG, so the caller's own loop sees it next.
     */
    public static int readStringElements(XmlPullParser parser, int eventType, Collection<String> output,
                              String endingElementName) throws IOException, XmlPullParserException {
        String currentElementName;
        while (XmlUtils.isWithinElement(parser, eventType, endingElementName)) {
            if (eventType == XmlPullParser.START_TAG) {
                currentElementName = XmlUtils.getLocalName(parser).toLowerCase(Locale.US);
                if (currentElementName.equals("string")) {
                    // nextText leaves the parser on the string element's END_TAG, so the next()
                    // below moves past it.
                    output.add(parser.nextText());
                }
            }
            eventType = parser.next();
        }

        return eventType;
    }

    /**
     * Fills alert's item list and tag map in one pass. Each START_TAG matching parseXmlTag (any
     * case) becomes a new xmlParseableClass instance that parses itself and is appended. Any other
     * START_TAG after the first event has its text gathered up to its own END_TAG and stored in
     * the map under the tag name. The pass stops at the end of the document or, when endingTagName
     * is non-empty, at that tag's END_TAG; an exception ends it and keeps whatever was added so
     * far.
     */
    private static AlertCollection parseInto(AlertCollection alert, XmlPullParser parser, String parseXmlTag,
                                             String endingTagName, Class xmlParseableClass) {
        List list = alert.getItems();
        Map tagsMap = alert.getTagValues();

        String tagName;
        StringBuilder text = new StringBuilder();
        boolean processStringAttribute = false;
        boolean foundElement = true;
        boolean isEvent = true;
        // The first event read is never taken as a text field, so a wrapping START_TAG there, such
        // as the root of a string input, is stepped into instead.
        boolean isFirstEvent = true;

        if (endingTagName != null && endingTagName.length() > 0) {
            processStringAttribute = true;
        }

        try {

            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT && foundElement) {
                isEvent = true;
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = XmlUtils.getLocalName(parser);
                    if (tagName.equalsIgnoreCase(parseXmlTag)) {
                        // newInstance needs an accessible no-argument constructor; the loop then
                        // calls next() from wherever parseXml left the parser.
                        XmlParseable parseable = (XmlParseable) xmlParseableClass.newInstance();
                        parseable.parseXml(parser, parseXmlTag);
                        list.add(parseable);
                    } else if (!isFirstEvent) {
                        if (text.length() > 0) {
                            text.delete(0, text.length());
                        }
                        foundElement = false;
                        // The field's text is built from every event up to its own END_TAG, so
                        // <Count>3</Count> stores "Count" -> "3". If a child START_TAG comes
                        // first, nothing is stored, and isEvent=false makes the outer loop handle
                        // that tag without calling next() again.
                        while (eventType != XmlPullParser.END_DOCUMENT && !foundElement) {
                            eventType = parser.next();
                            if (eventType == XmlPullParser.START_TAG) {
                                //We found a new element; the outer loop handles it without reading ahead
                                isEvent = false;
                                foundElement = true;
                            } else if (eventType == XmlPullParser.END_TAG && XmlUtils.getLocalName(parser).equalsIgnoreCase(tagName)) {
                                // Keys keep the tag's case as read, and the value may be empty for
                                // a tag with no text.
                                tagsMap.put(tagName, text.toString());
                                foundElement = true;
                            } else {
                                text.append(parser.getText());
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG && processStringAttribute && XmlUtils.getLocalName(parser).equalsIgnoreCase(endingTagName)) {
                    // Reaching endingTagName's END_TAG ends the loop without advancing, so the
                    // parser is left on that tag for the caller.
                    isEvent = false;
                    foundElement = false;
                }
                if (isEvent) {
                    eventType = parser.next();
                }
                isFirstEvent = false;
            }
        } catch (XmlPullParserException e) {
            Log.d("XML", "XmlPullParserException " + e.getMessage());
        } catch (IOException e) {
            Log.d("XML", "IOException " + e.getMessage());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return alert;
    }

    /**
     * Null or empty input returns an empty collection. Otherwise the whole string is parsed with
     * no ending tag, so only the end of the document stops the pass; if the parser cannot be
     * created, an empty collection is returned.
     */
    public static AlertCollection parseFromString(String string, String parseXmlTag, Class xmlParseableClass) {
        XmlPullParser parser;
        AlertCollection alert = new AlertCollection();
        if (string == null || string.length() == 0) {
            return alert;
        }

        try {
            parser = createPullParser(string);
            alert = parseFromParser(parser, parseXmlTag, null, xmlParseableClass);
        } catch (XmlPullParserException e) {
            Log.d("XML", "XmlPullParserException " + e.getMessage());
        }
        return alert;
    }

    /**
     * Each call starts a fresh collection; when endingTagName is null or empty, parsing runs to
     * the end of the document.
     */
    public static AlertCollection parseFromParser(XmlPullParser parser, String parseXmlTag, String endingTagName, Class xmlParseableClass) {
        AlertCollection alert = new AlertCollection();
        parseInto(alert, parser, parseXmlTag, endingTagName, xmlParseableClass);
        return alert;
    }

    /**
     * Maps a Namespace constant to its version field, and any constant not listed falls to the
     * 2010 default. For example, the 2019 constant yields the URN prefix followed by
     * namespace2019.
     */
    public static String getNamespaceUri(CustomAsyncTask.Namespace namespace) {
        String namespaceString;
        switch (namespace) {
            case MyChart_2021_Service:
                namespaceString = namespace2021;
                break;
            case MyChart_2019_Service:
                namespaceString = namespace2019;
                break;
            case MyChart_2018_Service:
                namespaceString = namespace2018;
                break;
            case MyChart_2017_Service:
                namespaceString = namespace2017;
                break;
            case MyChart_2016_Service:
                namespaceString = namespace2016;
                break;
            case MyChart_2015_Service:
                namespaceString = namespace2015;
                break;
            case MyChart_2014_Service:
                namespaceString = namespace2014;
                break;
            case MyChart_2013_Service:
                namespaceString = namespace2013;
                break;
            case MyChart_2012_Service:
                namespaceString = namespace2012;
                break;
            case MyChart_2011_Service:
                namespaceString = namespace2011;
                break;
            default:
                namespaceString = namespace2010;
                break;
        }
        return String.format("urn:Epic-com:%1$s", namespaceString);
    }

    public static String closeTag(String tag) {
        return String.format("</%s>", tag);
    }

    /**
     * Produces the tag followed by a default-namespace declaration, as in <Tag xmlns="...">, with
     * the tag inserted as given.
     */
    public static String openTag(String tag, CustomAsyncTask.Namespace namespace) {
        return String.format("<%1$s %2$s>", tag, getNamespaceDeclaration(namespace));
    }

    /**
     * Returns the text of the first element whose local name matches element ignoring case, or ""
     * when either input is empty, no such element exists, or parsing fails. For example,
     * getElementValue("<a><b>x</b></a>", "B") returns "x".
     */
    public static String getElementValue(String xml, String element) {
        if (TextHelper.isEmpty(xml) || TextHelper.isEmpty(element)) {
            return "";
        }

        String expectedElement = element.toLowerCase(Locale.US);
        String value = "";
        try {
            XmlPullParser xmlReader = createPullParser(xml);
            int eventType = xmlReader.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && getLocalName(xmlReader).toLowerCase(Locale.US).equals(expectedElement)) {
                    break;
                }
                eventType = xmlReader.next();
            }
            // If nothing matched, eventType is END_DOCUMENT and the name is "", so the check below
            // keeps nextText from running off the document.
            String currentElement = getLocalName(xmlReader).toLowerCase(Locale.US);
            if (eventType == XmlPullParser.START_TAG && currentElement.equals(expectedElement)) {
                value = xmlReader.nextText();
            }

        } catch (XmlPullParserException e){

        } catch (IOException e) {

        }

        return value;
    }

    /**
     * Builds an XML element string.
     * <p>
     * If the attributes are empty, the element tag will not have attributes.
     *
     * @param element    the element name
     * @param value      the element value
     * @param attributes the element attributes
     * @return the XML element string
     */
    public static String buildElement(String element, String value, String attributes) {
        // Whitespace-only attributes count as none; element and value are inserted unescaped, so
        // convertXmlEntities can be applied to the value first.
        if (StringUtils.isBlank(attributes)) {
            return String.format("<%s>%s</%s>", element, value, element);
        } else {
            return String.format("<%s %s>%s</%s>", element, attributes, value, element);
        }
    }

    /**
     * Converts XML reserved characters into their respective XML entities (or vice-versa if decode = true).
     *
     * @param string the string to convert
     * @param decode whether to encode or decode the string
     */
    public static String convertXmlEntities(String string, boolean decode) {
        // Blank input, including null, is returned unchanged.
        if (StringUtils.isBlank(string)) {
            return string;
        }
        // When decoding, &amp; is replaced after &lt; and &gt;, so "&amp;lt;" decodes to "&lt;"
        // and not "<".
        return decode ? string.replace("&lt;", "<")
                             .replace("&gt;", ">")
                             .replace("&quot;", "\"")
                             .replace("&apos;", "'")
                             .replace("&amp;", "&") :
                //Ampersand must be replaced first to avoid double encoding
                string.replace("&", "&amp;")
                        .replace("<", "&lt;")
                        .replace(">", "&gt;")
                        .replace("\"", "&quot;")
                        .replace("'", "&apos;");
    }

    /**
     * Keeps the text after the last colon, so "s:Envelope" gives "Envelope" and "Name" stays
     * "Name". On events without a name, such as TEXT or END_DOCUMENT, it returns "" so callers can
     * compare without null checks.
     */
    public static String getLocalName(XmlPullParser parser) {
        String name = parser.getName();
        if (name != null) {
            String[] parts = name.split(":");
            if (parts.length > 1) {
                name = parts[parts.length - 1];
            }
        } else {
            //return an empty string
            name = "";
        }
        return name;
    }

    /**
     * Unlike readMap, failures are printed and null is returned rather than an empty map.
     */
    public static Map parseKeyValueMap(String parseXmlTag, String parseXMLKeyTag, String parseXMLValueTag, String xml, Map map) {
        try {
            return XmlUtils.readMap(parseXmlTag, parseXMLKeyTag, parseXMLValueTag, XmlUtils.createPullParser(xml), map);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears and reuses the given map, or creates a HashMap, then pairs each value element's text
     * with the most recent key element's text, upper-cased in the US locale. For example,
     * <K>id</K><V>7</V> puts "ID" -> "7", and a value seen before any key is stored under "".
     * Reading stops at parseXmlTag's END_TAG or the end of the document.
     */
    public static Map readMap(String parseXmlTag, String parseXMLKeyTag, String parseXMLValueTag, XmlPullParser xmlReader, Map map) throws IOException, XmlPullParserException {
        String key = "";
        String value = "";
        if (map == null) {
            map = new HashMap();
        } else {
            map.clear();
        }

        int eventType = xmlReader.next();
        while (true) {
            if (eventType == XmlPullParser.END_TAG && XmlUtils.getLocalName(xmlReader).equalsIgnoreCase(parseXmlTag)) {
                break;
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            } else if (eventType == XmlPullParser.START_TAG && XmlUtils.getLocalName(xmlReader).equalsIgnoreCase(parseXMLKeyTag)) {
                key = xmlReader.nextText();
            } else if (eventType == XmlPullParser.START_TAG && XmlUtils.getLocalName(xmlReader).equalsIgnoreCase(parseXMLValueTag)) {
                value = xmlReader.nextText();
                map.put(key.toUpperCase(Locale.US), value);
            }
            eventType = xmlReader.next();
        }
        return map;
    }

    /**
     * Reads KeyValueOfstringstring entries, each a Key followed by a Value, until endTag's
     * END_TAG, comparing names after TextHelper.normalizeString against lowercase literals. Values
     * pass through stripHtml, and entries whose key or value ends up empty are dropped.
     */
    public static Map<String, String> readKeyValuePairs(XmlPullParser reader, String endTag) throws IOException, XmlPullParserException {
        Map<String, String> output = new HashMap<>();
        int eventType = reader.next();
        String key;
        String value;
        String currentElement;
        while (XmlUtils.isWithinElement(reader, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG && TextHelper.normalizeString(XmlUtils.getLocalName(reader)).equals("keyvalueofstringstring")) {

                eventType = reader.next();
                key = "";
                value = "";
                if (eventType == XmlPullParser.START_TAG) {
                    currentElement = TextHelper.normalizeString(XmlUtils.getLocalName(reader));
                    if (currentElement.equals("key")) {
                        key = reader.nextText();
                    }

                    eventType = reader.next();
                    // Skips whitespace text and the key's END_TAG to reach the next START_TAG,
                    // which is read as the value only if it is named value.
                    while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = reader.next();
                    }
                    if (eventType == XmlPullParser.START_TAG && TextHelper.normalizeString(XmlUtils.getLocalName(reader)).equals("value")) {
                        value = StringUtils.stripHtml(reader.nextText());
                    }
                }
                if (!TextHelper.isEmpty(key) && !TextHelper.isEmpty(value)) {
                    output.put(key, value);
                }
            }
            eventType = reader.next();
        }
        return output;
    }

    /**
     * Advances to the first START_TAG named exactly parseXmlTag (case-sensitive) and hands the
     * parser to obj.parseXml there. The search also stops at the first END_TAG of any element, so
     * the target must appear before any element closes. Otherwise, and for null or empty xml, obj
     * is left untouched.
     */
    public static void fillFromXml(String xml, String parseXmlTag, XmlParseable obj) {
        if (xml != null && xml.length() != 0) {
            try {
                XmlPullParser parser = createPullParser(xml);
                int eventType = parser.next();
                while (eventType != XmlPullParser.END_TAG && eventType != XmlPullParser.END_DOCUMENT
                        && (eventType != XmlPullParser.START_TAG || !XmlUtils.getLocalName(parser).equals(parseXmlTag))) {
                    eventType = parser.next();
                }

                if (eventType == XmlPullParser.START_TAG && XmlUtils.getLocalName(parser).equals(parseXmlTag)) {
                    obj.parseXml(parser, parseXmlTag);
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true until the end of the document or an END_TAG whose local name equals
     * endingElementName ignoring case; the read methods use it as their loop condition.
     */
    public static boolean isWithinElement(XmlPullParser reader, int eventType, String endingElementName) {
        return eventType != XmlPullParser.END_DOCUMENT && (eventType != XmlPullParser.END_TAG || !XmlUtils.getLocalName(reader).equalsIgnoreCase(endingElementName));
    }

    /**
     * Returns a new, possibly unfilled instance even when the string is empty or lacks the tag; it
     * returns null only if instantiation fails.
     */
    public static <T extends XmlParseable> T parseObject(String string, String parseXmlTag, Class<T> xmlParseableClass) {
        T xmlParseable = null;
        try {
            xmlParseable = xmlParseableClass.newInstance();
            XmlUtils.fillFromXml(string, parseXmlTag, xmlParseable);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return xmlParseable;
    }

    /**
     * Works like parseFromParser, but collects into a DeliveryMethodListImpl, which parseInto
     * fills as an AlertCollection.
     */
    public static DeliveryMethodListImpl parseList(XmlPullParser parser, String parseXmlTag, String endingTagName, Class xmlParseableClass) {
        DeliveryMethodListImpl deliveryMethodList = new DeliveryMethodListImpl();
        parseInto(deliveryMethodList, parser, parseXmlTag, endingTagName, xmlParseableClass);
        return deliveryMethodList;
    }

    /**
     * Gives a default-namespace attribute such as xmlns="urn:...", used by openTag.
     */
    public static String getNamespaceDeclaration(CustomAsyncTask.Namespace namespace) {
        return String.format("xmlns=\"%1$s\"", getNamespaceUri(namespace));
    }

    /**
     * attributes must be non-null, because isEmpty is called on it.
     */
    public static String openTagWithAttributes(String tag, String attributes) {
        if (attributes.isEmpty()) {
            return String.format("<%s>", tag);
        }
        return String.format("<%s %s>", tag, attributes);
    }

    public static String createPullParserTagless(String xml) {
        return null;
    }

    public static String buildSimpleElement(String element, String value) {
        return buildElement(element, value, "");
    }

    /**
     * Namespace awareness lets getAttributeValue with a namespace URI, as in isNil, match prefixed
     * attributes by their namespace.
     */
    public static XmlPullParser createPullParser(String xml) throws XmlPullParserException {
        //In the case one passes xml as null, return a valid xml parser instead of throwing an error
        if (xml == null) {
            xml = "";
        }
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    /**
     * Returns true when the current tag has nil="true" in the schema-instance namespace
     * (Boolean.valueOf ignores case and gives false for null) or is written as an empty tag like
     * <X/>. The parser must be on a START_TAG, since isEmptyElementTag throws otherwise.
     */
    public static boolean isNil (XmlPullParser parser) throws XmlPullParserException {
        return Boolean.valueOf(parser.getAttributeValue(XmlUtils.XMLNS_XMLSCHEMA_INSTANCE, "nil"))
                || parser.isEmptyElementTag();
    }

    public static String openSimpleTag(String tag) {
        return openTagWithAttributes(tag, "");
    }

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private XmlUtils() {
    }
}
