/* Stand-in for one of media3's data source exceptions (obfuscated as Y.r_2): an IOException. */
package Y;

import java.io.IOException;

public class r_2 extends IOException {
}
