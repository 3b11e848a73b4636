/*
 * Walks a list of segments by the index c kept in r0.b_2, from 0 up to size minus 1.
 */
package media.stream;

import java.util.List;

public final class ListSegmentIndex extends r0.b_2 {
    public final long periodStartUs;
    public final List segments;

    public ListSegmentIndex(long periodStartUs, List segments) {
        super(0L, segments.size() - 1);
        this.periodStartUs = periodStartUs;
        this.segments = segments;
    }

    // End time of the current segment.
    @Override
    public final long b() {
        a();
        h0.h_2 segment = (h0.h_2) this.segments.get((int) this.c);
        // With periodStartUs 1,000,000, segment e 4,000,000 and segment c 2,000,000, this gives
        // 7,000,000, while d gives 5,000,000.
        return this.periodStartUs + segment.e + segment.c;
    }

    // Start time of the current segment.
    @Override
    public final long d() {
        a();
        return this.periodStartUs + ((h0.h_2) this.segments.get((int) this.c)).e;
    }
}
