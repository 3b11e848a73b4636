/* Stand-in for one of media3's data source exceptions (obfuscated as Y.a_2): an IOException. */
package Y;

import java.io.IOException;

public class a_2 extends IOException {
}
