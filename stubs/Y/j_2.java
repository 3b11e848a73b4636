/* Stand-in for media3's DataSourceInputStream (obfuscated as Y.j_2): an InputStream over a data
 * source and spec; a opens the source once, reads go to the source, close closes it. */
package Y;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class j_2 extends InputStream {

    public final h_2 source;
    public final l_2 spec;
    public boolean opened;

    public j_2(h_2 source, l_2 spec) {
        this.source = source;
        this.spec = spec;
    }

    // Opens the source on the first call only.
    public void a() throws T.J_2, i_2, UnsupportedEncodingException {
        if (!this.opened) {
            this.source.b(this.spec);
            this.opened = true;
        }
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n = this.read(one, 0, 1);
        return n == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        this.a();
        if (length == 0) {
            return 0;
        }
        return this.source.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        this.source.close();
    }
}
