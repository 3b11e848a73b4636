/* Stand-in for media3's segment part (obfuscated as h0.e_2): a segment with the flag m. */
package h0;

public class e_2 extends h_2 {

    public final boolean m;

    public e_2(long e, long c, boolean m) {
        super(e, c);
        this.m = m;
    }
}
