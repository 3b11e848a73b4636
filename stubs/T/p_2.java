/* Stand-in for media3's Format (obfuscated as T.p_2): sample MIME type m, codecs j, cue behaviour
 * and subsample offset, copied from a builder; a gives a builder filled from this format. */
package T;

public final class p_2 {

    public final String m;
    public final String j;
    public final int cueBehavior;
    public final long subsampleOffsetUs;

    public p_2(o_2 builder) {
        this.m = builder.l;
        this.j = builder.i;
        this.cueBehavior = builder.F;
        this.subsampleOffsetUs = builder.q;
    }

    public o_2 a() {
        o_2 builder = new o_2();
        builder.l = this.m;
        builder.i = this.j;
        builder.F = this.cueBehavior;
        builder.q = this.subsampleOffsetUs;
        return builder;
    }
}
