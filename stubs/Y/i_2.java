/* Stand-in for one of media3's data source exceptions (obfuscated as Y.i_2): an IOException. */
package Y;

import java.io.IOException;

public class i_2 extends IOException {
}
