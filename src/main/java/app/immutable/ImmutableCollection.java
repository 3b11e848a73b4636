/*
 * Base of the read-only collections: copying and array conversion are built on size and the
 * iterator, the backing-array accessors report no shared array by default, and every mutator
 * throws UnsupportedOperationException.
 */
package app.immutable;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Predicate;

public abstract class ImmutableCollection extends AbstractCollection {

    // Writes the elements into the start of array and returns how many were written.
    public int copyInto(Object[] array) {
        int i = 0;
        for (Iterator it = this.iterator(); it.hasNext(); ) {
            array[i++] = it.next();
        }
        return i;
    }

    // The array this collection reads from, or null when it has none to share.
    public Object[] internalArray() {
        return null;
    }

    public int internalOffset() {
        throw new UnsupportedOperationException();
    }

    public int internalEnd() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isEmpty() {
        return this.size() == 0;
    }

    @Override
    public Object[] toArray() {
        Object[] array = new Object[this.size()];
        this.copyInto(array);
        return array;
    }

    @Override
    public Object[] toArray(Object[] array) {
        final int size = this.size();
        if (array.length < size) {
            array = Arrays.copyOf(array, size);
        } else if (array.length > size) {
            array[size] = null;
        }
        this.copyInto(array);
        return array;
    }

    @Override
    public final boolean add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean retainAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeIf(Predicate filter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }
}
