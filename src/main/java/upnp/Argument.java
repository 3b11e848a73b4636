/* One argument of a UPnP action: its "name" and "direction" in info, and its current value. */
package upnp;

import java.util.HashMap;
import java.util.Map;

public final class Argument {
    public final Map<String, String> info = new HashMap<>();
    public final Value value = new Value();

    public Argument(String name, String direction, String text) {
        info.put("name", name);
        info.put("direction", direction);
        value.value = text;
    }

    public Value getValue() {
        return value;
    }

    /** The text an argument holds. */
    public static final class Value {
        public String value;
    }
}
