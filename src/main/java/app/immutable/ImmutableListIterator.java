/*
 * Walks an ImmutableList by position in both directions, reading each element through the list's
 * get. The cursor sits between elements, from 0 up to the size captured at construction. next
 * reads at the cursor and then advances it, while previous steps back first and then reads. set,
 * add and remove always throw UnsupportedOperationException.
 */
package app.immutable;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import util.IndexChecks;

public final class ImmutableListIterator implements ListIterator, Iterator {

    /**
     * Cursor between elements: 0 is before the first element and size is after the last.
     */
    public int index;
    /**
     * Taken once in the constructor, so hasNext compares against this copy rather than asking the
     * list again.
     */
    public final int size;
    public final ImmutableList list;

    public ImmutableListIterator(ImmutableList list, int index) {

        final int size = list.size();

        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(IndexChecks.badPositionIndex(index, "index", size));
        }

        this.size = size;
        this.index = index;
        this.list = list;
    }

    public final Object elementAt(int position) {
        return this.list.get(position);
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Post-increment: with index 2, this returns element 2 and leaves the cursor at 3, so a
        // following previous() returns the same element.
        return elementAt(this.index++);
    }

    @Override
    public final int nextIndex() {
        return this.index;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return elementAt(--this.index);
    }

    @Override
    public final int previousIndex() {
        return this.index - 1;
    }

    @Override
    public final void set(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
