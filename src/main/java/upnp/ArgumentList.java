/* The arguments of a UPnP action, in order. */
package upnp;

import java.util.ArrayList;

public final class ArgumentList extends ArrayList<Argument> {
    public ArgumentList(int capacity) {
        super(capacity);
    }
}
