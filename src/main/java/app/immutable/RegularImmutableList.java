/*
 * The array-backed list: elements holds the items in its first length slots, and every read and
 * copy goes straight to that array. Its internal offset is 0 and its end is length, and windows
 * over it build on these values.
 */
package app.immutable;

import java.util.Objects;
import util.IndexChecks;

public final class RegularImmutableList extends ImmutableList {

    /**
     * Shared empty instance that subList returns for zero-length ranges.
     */
    public static final RegularImmutableList EMPTY = new RegularImmutableList(0, new Object[0]);

    public final transient Object[] elements;
    public final transient int length;

    public RegularImmutableList(int length, Object[] elements) {
        super();
        this.elements = elements;
        this.length = length;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final int internalOffset() {
        return 0;
    }

    @Override
    public final int internalEnd() {
        return this.length;
    }

    @Override
    public final int copyInto(Object[] array) {
        final int size = this.length;
        // Copies only the first length slots; slots past length are never read.
        System.arraycopy(elements, 0, array, 0, size);
        return size;
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final Object get(int index) {
        IndexChecks.checkElementIndex(index, this.length);
        final Object element = this.elements[index];
        // A null slot raises NullPointerException instead of being returned.
        Objects.requireNonNull(element);
        return element;
    }
}
