/* Stand-in for media3's data source helpers (obfuscated as p1.a_2): j closes a source quietly. */
package p1;

import java.io.IOException;

public final class a_2 {

    // Closes source if there is one, ignoring any IOException.
    public static void j(Y.h_2 source) {
        if (source == null) {
            return;
        }
        try {
            source.close();
        } catch (IOException ignored) {
        }
    }
}
