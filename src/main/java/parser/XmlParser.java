/*
 * Builds an XmlNode tree from a document with Android's pull parser, namespaces off, so names keep
 * their prefixes ("s:Body"). An element's text is its own character data, trimmed.
 */
package parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import xml.XmlNode;
import xml.XmlParseException;

public final class XmlParser {

    public XmlNode parse(InputStream input) throws IOException, XmlParseException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding leaves the parser to work out the encoding from the document itself.
            parser.setInput(input, null);
            // Holds the elements opened but not yet closed; its top is the parent of the next
            // start tag.
            ArrayDeque<XmlNode> open = new ArrayDeque<>();
            XmlNode root = null;
            StringBuilder text = new StringBuilder();
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    XmlNode node = new XmlNode(parser.getName());
                    if (open.isEmpty()) root = node;
                    else open.peek().children.add(node);
                    open.push(node);
                    // Text is gathered afresh from each start tag, so a leaf's text is only what
                    // came after its own start tag.
                    text.setLength(0);
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    XmlNode node = open.pop();
                    // Only elements without children get text, so in <a>x<b/>y</a> a keeps
                    // whatever text XmlNode gave it.
                    if (node.children.isEmpty()) node.text = text.toString().trim();
                    // Clearing here keeps the text between siblings from reaching the next
                    // element.
                    text.setLength(0);
                }
            }
            // With no start tag seen, root stays null and the parse fails.
            if (root == null) throw new XmlParseException(new IllegalArgumentException("empty document"));
            return root;
        } catch (XmlPullParserException e) {
            // Pull-parser errors are wrapped, so callers only handle IOException and
            // XmlParseException.
            throw new XmlParseException(e);
        }
    }
}
