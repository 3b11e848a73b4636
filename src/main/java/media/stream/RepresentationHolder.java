/*
 * Pairs a representation with a start time and an index. isLive is the m flag of an h0.e_2 and
 * false for every other representation type.
 */
package media.stream;

public final class RepresentationHolder {
    public final long startTimeUs;
    public final int index;
    public final boolean isLive;
    public final h0.h_2 representation;

    public RepresentationHolder(h0.h_2 representation, long startTimeUs, int index) {
        this.representation = representation;
        this.startTimeUs = startTimeUs;
        this.index = index;
        this.isLive = representation instanceof h0.e_2 && ((h0.e_2) representation).m;
    }
}
