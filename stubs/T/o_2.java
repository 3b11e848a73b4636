/* Stand-in for media3's Format.Builder (obfuscated as T.o_2): sample MIME type l, codecs i, cue
 * behaviour F and subsample offset q, turned into a format by new p_2(builder). */
package T;

public final class o_2 {

    public String l;
    public String i;
    public int F;
    public long q;
}
