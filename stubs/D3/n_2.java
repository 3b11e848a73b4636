/* Stand-in for the Flutter engine's method call: a method name and its arguments. */
package D3;

import java.util.Map;

public final class n_2 {
    public final String a;
    public final Object b;

    public n_2(String method, Object arguments) {
        a = method;
        b = arguments;
    }

    /** One argument of a Map of arguments, or null when the arguments are no Map. */
    public Object a(String key) {
        return b instanceof Map ? ((Map) b).get(key) : null;
    }
}
