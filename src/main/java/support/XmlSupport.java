/* Holds the XML parser that the casting plugin installs on attach. */
package support;

import parser.XmlParser;

public final class XmlSupport {
    public static XmlParser parser;

    public static XmlParser getParser() {
        return parser;
    }
}
