/* Stand-in for media3's BaseMediaChunkIterator (obfuscated as r0.b_2): an index c running from
 * from to to; it starts one before from, next moves it on, a fails when it is out of range. */
package r0;

import java.util.NoSuchElementException;

public abstract class b_2 implements m_2 {

    public final long fromIndex;
    public final long toIndex;
    public long c;

    public b_2(long fromIndex, long toIndex) {
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.c = fromIndex - 1;
    }

    // Throws unless the current index is within [fromIndex, toIndex].
    public final void a() {
        if (this.c < this.fromIndex || this.c > this.toIndex) {
            throw new NoSuchElementException();
        }
    }

    // Moves to the next index and says whether it is still in range.
    @Override
    public boolean next() {
        this.c++;
        return this.c <= this.toIndex;
    }

    @Override
    public abstract long b();

    @Override
    public abstract long d();
}
