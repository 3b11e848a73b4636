/* Stand-in for one of media3's playback exceptions (obfuscated as T.J_2): an IOException. */
package T;

import java.io.IOException;

public class J_2 extends IOException {
}
