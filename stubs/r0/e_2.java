/* Stand-in for media3's Chunk (obfuscated as r0.e_2): a loadable piece of media read from source
 * i with spec b; c loads it, d cancels the load. */
package r0;

import java.io.IOException;

public abstract class e_2 {

    public final Y.h_2 i;
    public final Y.l_2 b;
    public final int type;
    public final T.p_2 format;
    public final int reason;
    public final Object data;
    public final long startTimeUs;
    public final long endTimeUs;

    public e_2(Y.h_2 source, Y.l_2 spec, int type, T.p_2 format, int reason, Object data,
            long startTimeUs, long endTimeUs) {
        this.i = source;
        this.b = spec;
        this.type = type;
        this.format = format;
        this.reason = reason;
        this.data = data;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }

    public abstract void c() throws IOException;

    public abstract void d();
}
