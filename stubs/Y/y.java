/* Stand-in for one of media3's data source exceptions (obfuscated as Y.y): an IOException. */
package Y;

import java.io.IOException;

public class y extends IOException {
}
