/* Thrown when a document is not well-formed XML. */
package xml;

public final class XmlParseException extends Exception {
    public XmlParseException(Throwable cause) {
        super(cause);
    }
}
