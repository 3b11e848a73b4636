/*
 * A window of length elements, starting at offset, within a parent list whose storage it shares.
 * Reads are shifted by offset into the parent. The internal offset, end and array accessors add
 * this offset to the parent's, so a window reports its absolute range in the backing array.
 */
package app.immutable;

import java.util.Objects;
import util.IndexChecks;

public final class SubImmutableList extends ImmutableList {

    public final transient int offset;
    public final transient int length;
    public final ImmutableList parent;

    public SubImmutableList(ImmutableList parent, int offset, int length) {
        super();
        Objects.requireNonNull(parent);
        this.parent = parent;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final int internalOffset() {
        // Parent's internal offset plus this window's, so nested windows resolve to one position
        // in the shared array.
        return this.parent.internalOffset() + offset;
    }

    @Override
    public final int internalEnd() {
        return this.parent.internalOffset() + offset + length;
    }

    @Override
    public final Object[] internalArray() {
        return this.parent.internalArray();
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final Object get(int index) {
        IndexChecks.checkElementIndex(index, this.length);
        return this.parent.get(offset + index);
    }

    @Override
    public final ImmutableList subList(int fromIndex, int toIndex) {
        // Builds the new window on the parent rather than on this view, so windows never nest:
        // with offset 2, subList(1, 3) becomes parent.subList(3, 5).
        IndexChecks.checkPositionIndexes(fromIndex, toIndex, this.length);
        return this.parent.subList(offset + fromIndex, offset + toIndex);
    }
}
