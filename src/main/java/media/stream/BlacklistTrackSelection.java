/*
 * Track selection that keeps one index, starting at 0, and changes it only when s finds that index
 * excluded. f always reports 0 and o always returns null.
 */
package media.stream;

import T.V_2;

import android.os.SystemClock;

import java.util.List;

public final class BlacklistTrackSelection extends t0.c_2 {
    public int selectedIndex;

    @Override
    public final int f() {
        return 0;
    }

    @Override
    public final int i() {
        return this.selectedIndex;
    }

    @Override
    public final Object o() {
        return null;
    }

    // Moves to the last track that is not excluded once the selected one is.
    @Override
    public final void s(long position, long buffered, long remaining, List queue, r0.m_2[] mediaChunkIterators) {
        long nowMs = SystemClock.elapsedRealtime();
        if (e(this.selectedIndex, nowMs)) {
            // Scans down from the highest index, b - 1. With b = 4, index 3 excluded and index 2
            // not, it picks 2. If every track is excluded, it throws.
            for (int index = this.b - 1; index >= 0; index--) {
                if (!e(index, nowMs)) {
                    this.selectedIndex = index;
                    return;
                }
            }
            throw new IllegalStateException();
        }
    }

    public BlacklistTrackSelection(V_2 group, int[] tracks) {
        super(group, tracks);
    }
}
