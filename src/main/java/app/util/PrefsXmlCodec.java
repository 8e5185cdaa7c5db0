/*
 * Converts a preference map to XML and back with the platform pull parser and serializer. write
 * emits one child element per entry and picks the tag from the value's runtime type. read walks
 * the document once and dispatches on each child's tag. Each helper consumes its element through
 * its own end tag, so the main loop sees only entry starts and the closing map tag. Tag and
 * attribute names are shared constants, which keeps both directions in step.
 */
package app.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes a preference map in the XML format of SharedPreferences files: a {@code <map>}
 * element holding {@code <string name>text</string>}, {@code <int|long|float|boolean name value/>}
 * and {@code <set name><string>text</string>...</set>} entries.
 */
public final class PrefsXmlCodec {

    /**
     * Used both as the serializer's output encoding and in the XML declaration, so the bytes match
     * the declared encoding; read takes it back from that declaration.
     */
    private static final String ENCODING = "utf-8";
    private static final String TAG_MAP = "map";
    private static final String TAG_STRING = "string";
    private static final String TAG_INT = "int";
    private static final String TAG_LONG = "long";
    private static final String TAG_FLOAT = "float";
    private static final String TAG_BOOLEAN = "boolean";
    private static final String TAG_SET = "set";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_VALUE = "value";

    private PrefsXmlCodec() {
    }

    /**
     * Reads a map written by {@link #write}. Values are String, Integer, Long, Float, Boolean or
     * Set&lt;String&gt;; entries of unknown kinds are skipped.
     */
    public static Map<String, ?> read(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser take it from the XML declaration.
        parser.setInput(in, null);
        int event = parser.getEventType();
        // Skips the prolog (declaration, comments, whitespace) to reach the root element; a
        // document with no element at all fails instead of returning an empty map.
        while (event != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No <map> element");
            }
            event = parser.next();
        }
        // Only a map root is accepted; any other root is an error, not an empty result.
        if (!TAG_MAP.equals(parser.getName())) {
            throw new XmlPullParserException("Expected <map>, found <" + parser.getName() + ">", parser, null);
        }
        Map<String, Object> map = new HashMap<>();
        // Each entry is read up to its own end tag, so the next end tag here closes the map.
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
            // Text, whitespace and comments between entries are ignored.
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            String name = parser.getAttributeValue(null, ATTR_NAME);
            // Checked before the tag switch, so even an element of unknown kind must carry a name.
            if (name == null) {
                throw new XmlPullParserException("<" + tag + "> without a name", parser, null);
            }
            // A later entry with the same name replaces an earlier one through HashMap.put.
            switch (tag) {
                case TAG_STRING:
                    // nextText leaves the parser on the string's end tag, so the loop resumes at
                    // the next entry; an empty element gives an empty string.
                    map.put(name, parser.nextText());
                    break;
                case TAG_INT:
                    map.put(name, parseNumber(parser, tag, Integer::valueOf));
                    break;
                case TAG_LONG:
                    map.put(name, parseNumber(parser, tag, Long::valueOf));
                    break;
                case TAG_FLOAT:
                    map.put(name, parseNumber(parser, tag, Float::valueOf));
                    break;
                case TAG_BOOLEAN:
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text, such as "yes", reads as false without an error.
                    map.put(name, Boolean.valueOf(requireValue(parser, tag)));
                    // Booleans bypass parseNumber, so the element is skipped here to reach its end
                    // tag.
                    skipElement(parser);
                    break;
                case TAG_SET:
                    map.put(name, readSet(parser));
                    break;
                default:
                    // Elements of unknown kind are consumed whole, children included, so their
                    // contents never show up as entries.
                    skipElement(parser);
                    break;
            }
        }
        return map;
    }

    /**
     * Writes the map as XML and flushes the stream; the stream stays open.
     */
    public static void write(Map<String, ?> map, OutputStream out) throws XmlPullParserException, IOException {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, ENCODING);
        serializer.startDocument(ENCODING, true);
        serializer.startTag(null, TAG_MAP);
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            // Any CharSequence is stored as text, so a StringBuilder reads back as a String.
            if (value instanceof CharSequence) {
                serializer.startTag(null, TAG_STRING);
                serializer.attribute(null, ATTR_NAME, name);
                serializer.text(value.toString());
                serializer.endTag(null, TAG_STRING);
            } else if (value instanceof Integer) {
                writeValue(serializer, TAG_INT, name, value);
            } else if (value instanceof Long) {
                writeValue(serializer, TAG_LONG, name, value);
            } else if (value instanceof Float) {
                writeValue(serializer, TAG_FLOAT, name, value);
            } else if (value instanceof Boolean) {
                writeValue(serializer, TAG_BOOLEAN, name, value);
            } else {
                // Every other value is cast to Set, so a Double, a null value or any other type
                // throws here instead of being written; values must be of the kinds read returns.
                serializer.startTag(null, TAG_SET);
                serializer.attribute(null, ATTR_NAME, name);
                for (Object item : (Set<?>) value) {
                    serializer.startTag(null, TAG_STRING);
                    // String.valueOf writes a null item as the text "null", which reads back as
                    // that string. Items carry no name attribute, and readSet reads none.
                    serializer.text(String.valueOf(item));
                    serializer.endTag(null, TAG_STRING);
                }
                serializer.endTag(null, TAG_SET);
            }
        }
        serializer.endTag(null, TAG_MAP);
        serializer.endDocument();
        // Flushing pushes buffered output into the stream; closing it is left to the caller.
        serializer.flush();
    }

    /**
     * Numbers and booleans share this empty-element form, and read parses back the value's
     * toString: Long 5 writes value "5", and Float 1.5 writes "1.5".
     */
    private static void writeValue(XmlSerializer serializer, String tag, String name, Object value)
            throws IOException {
        serializer.startTag(null, tag);
        serializer.attribute(null, ATTR_NAME, name);
        serializer.attribute(null, ATTR_VALUE, value.toString());
        serializer.endTag(null, tag);
    }

    /**
     * Lets Integer::valueOf, Long::valueOf and Float::valueOf share one parse-and-skip path.
     */
    private interface NumberParser {
        Object parse(String text);
    }

    /**
     * Parses the value attribute and moves past the element. A malformed number is reported as
     * an XML error.
     */
    private static Object parseNumber(XmlPullParser parser, String tag, NumberParser numberParser)
            throws XmlPullParserException, IOException {
        // An int with value "1.5" or a long of "12x" throws NumberFormatException, which is
        // rethrown with the parser's position. "2147483648" overflows Integer and fails the same
        // way.
        String text = requireValue(parser, tag);
        Object number;
        try {
            number = numberParser.parse(text);
        } catch (NumberFormatException e) {
            throw new XmlPullParserException("Bad <" + tag + "> value: " + text, parser, e);
        }
        // Runs only after a successful parse, so a failure leaves the parser on the start tag.
        skipElement(parser);
        return number;
    }

    private static String requireValue(XmlPullParser parser, String tag) throws XmlPullParserException {
        // A missing value attribute is an error rather than a default of 0 or false.
        String text = parser.getAttributeValue(null, ATTR_VALUE);
        if (text == null) {
            throw new XmlPullParserException("<" + tag + "> without a value", parser, null);
        }
        return text;
    }

    private static Set<String> readSet(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Returns a HashSet, so the order of items in the file is not kept and duplicate items
        // collapse into one.
        Set<String> set = new HashSet<>();
        int event;
        // Stops at the set's own end tag, because nextText consumes each string child through its
        // end tag and skipElement consumes any other child.
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (TAG_STRING.equals(parser.getName())) {
                set.add(parser.nextText());
            } else {
                skipElement(parser);
            }
        }
        return set;
    }

    /**
     * Moves from a start tag to its matching end tag, past any children.
     */
    private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Starts at 1 for the start tag the parser is on. For <a><b/></a> entered at a, b's start
        // gives 2, b's end gives 1 and a's end gives 0, leaving the parser on a's end tag. A
        // self-closing element reports its end tag at once.
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("Unexpected end of document", parser, null);
                default:
                    break;
            }
        }
    }
}
