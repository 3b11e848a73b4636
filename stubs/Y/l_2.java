/* Stand-in for media3's DataSpec (obfuscated as Y.l_2): names the data to open by its Uri. */
package Y;

import android.net.Uri;

public final class l_2 {

    public final Uri a;

    public l_2(Uri a) {
        this.a = a;
    }
}
