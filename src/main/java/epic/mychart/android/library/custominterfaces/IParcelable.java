package epic.mychart.android.library.custominterfaces;

import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A model that travels in a Parcel and is read from the server's XML. Implementations read the
 * element under one of four method names; each default hands on to the next, so whichever one a
 * model writes is reached from any of them (XmlUtils calls parseXml). A model that writes none
 * of them reads nothing.
 */
public interface IParcelable extends Parcelable, XmlParseable {

    @Override
    default void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        if (Ring.enter(this)) {
            try {
                parseFromXml(parser, elementName);
            } finally {
                Ring.exit(this);
            }
        }
    }

    default void parseFromXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        if (Ring.enter(this)) {
            try {
                parse(parser, elementName);
            } finally {
                Ring.exit(this);
            }
        }
    }

    default void parse(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        if (Ring.enter(this)) {
            try {
                readFromXml(parser, elementName);
            } finally {
                Ring.exit(this);
            }
        }
    }

    default void readFromXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        if (Ring.enter(this)) {
            try {
                parseXml(parser, elementName);
            } finally {
                Ring.exit(this);
            }
        }
    }

    /**
     * Counts, per model and thread, the hand-ons under way, so a model that writes no reader stops
     * after one round while the models it reads inside it count on their own.
     */
    final class Ring {
        private static final ThreadLocal<java.util.IdentityHashMap<Object, Integer>> DEPTH =
                ThreadLocal.withInitial(java.util.IdentityHashMap::new);

        private Ring() {
        }

        static boolean enter(Object model) {
            java.util.IdentityHashMap<Object, Integer> depths = DEPTH.get();
            Integer depth = depths.get(model);
            if (depth != null && depth >= 4) {
                return false;
            }
            depths.put(model, depth == null ? 1 : depth + 1);
            return true;
        }

        static void exit(Object model) {
            java.util.IdentityHashMap<Object, Integer> depths = DEPTH.get();
            Integer depth = depths.get(model);
            if (depth == null || depth <= 1) {
                depths.remove(model);
            } else {
                depths.put(model, depth - 1);
            }
        }
    }
}
