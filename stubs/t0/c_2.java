/* Stand-in for media3's BaseTrackSelection (obfuscated as t0.c_2): the group a, its b tracks c,
 * and per track an elapsed-realtime until which exclude keeps it excluded (e). */
package t0;

import android.os.SystemClock;
import java.util.List;

public abstract class c_2 {

    public final T.V_2 a;
    public final int b;
    public final int[] c;
    public final long[] excludedUntilMs;

    public c_2(T.V_2 group, int[] tracks) {
        this.a = group;
        this.c = tracks;
        this.b = tracks.length;
        this.excludedUntilMs = new long[tracks.length];
    }

    // Excludes the track at index for durationMs from now; returns whether it is now excluded.
    public boolean exclude(int index, long durationMs) {
        long nowMs = SystemClock.elapsedRealtime();
        this.excludedUntilMs[index] = Math.max(this.excludedUntilMs[index], nowMs + durationMs);
        return this.e(index, nowMs);
    }

    // True while the track at index is excluded at nowMs.
    public boolean e(int index, long nowMs) {
        return this.excludedUntilMs[index] > nowMs;
    }

    public abstract int f();

    public abstract int i();

    public abstract Object o();

    public abstract void s(long position, long buffered, long remaining, List queue,
            r0.m_2[] mediaChunkIterators);
}
