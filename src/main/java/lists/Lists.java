/*
 * Builds small lists for channel messages.
 */
package lists;

import java.util.ArrayList;
import java.util.List;

public final class Lists {

    /** A new one-element list holding x. */
    public static List<Object> listOf(Object x) {
        final ArrayList<Object> list = new ArrayList<>(1);
        list.add(x);
        return list;
    }
}
