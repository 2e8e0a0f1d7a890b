package epic.mychart.android.library.custominterfaces;

import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A model that travels in a Parcel and is read from the server's XML. Implementations read the
 * element under one of four method names; each default hands on to the next, so whichever one a
 * model writes is reached from any of them (XmlUtils calls parseXml).
 */
public interface IParcelable extends Parcelable, XmlParseable {

    @Override
    default void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        parseFromXml(parser, elementName);
    }

    default void parseFromXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        parse(parser, elementName);
    }

    default void parse(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        readFromXml(parser, elementName);
    }

    default void readFromXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        parseXml(parser, elementName);
    }
}
