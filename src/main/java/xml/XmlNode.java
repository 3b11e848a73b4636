/* One element of a parsed XML tree: its name with any prefix, its text and its child elements. */
package xml;

import java.util.ArrayList;
import java.util.List;

public final class XmlNode {
    public final String name;
    public String text = "";
    public final List<XmlNode> children = new ArrayList<>();

    public XmlNode(String name) {
        this.name = name;
    }

    public XmlNode child(int index) {
        return children.get(index);
    }
}
