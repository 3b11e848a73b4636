/* Stand-in for media3's DataSource (obfuscated as Y.h_2): b opens the data a spec names, read
 * returns up to length bytes or -1 at the end, close releases it. b and close declare the same
 * IOException kinds that AesDecryptingDataSource (which wraps another source) declares. */
package Y;

import android.net.Uri;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public interface h_2 {

    long b(l_2 spec) throws T.J_2, i_2, UnsupportedEncodingException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws a_2, d_2, r_2, u_2, y;

    void j(B_2 listener);

    Uri q();

    Map z();
}
