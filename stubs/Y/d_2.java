/* Stand-in for one of media3's data source exceptions (obfuscated as Y.d_2): an IOException. */
package Y;

import java.io.IOException;

public class d_2 extends IOException {
}
