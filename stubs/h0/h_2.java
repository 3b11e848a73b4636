/* Stand-in for media3's segment (obfuscated as h0.h_2): start e and duration c, in microseconds. */
package h0;

public class h_2 {

    public final long e;
    public final long c;

    public h_2(long e, long c) {
        this.e = e;
        this.c = c;
    }
}
