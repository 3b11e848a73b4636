/*
 * Base of the read-only lists: subclasses supply size and get, and this class builds copying,
 * reversing, windowing, searching, iteration, equality and hashing on those two. Every mutator
 * throws UnsupportedOperationException. Where it can, subList and reverse return this list, the
 * shared empty list or a view instead of a copy.
 */
package app.immutable;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;
import util.IndexChecks;

public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {

    /**
     * Shared by every empty list; with size 0 and index 0, neither next nor previous can move its
     * cursor, so one instance serves all callers.
     */
    public static final ImmutableListIterator EMPTY_ITERATOR =
            new ImmutableListIterator(new RegularImmutableList(0, new Object[0]), 0);

    @Override
    public int copyInto(Object[] array) {
        final int size = this.size();
        for (int i = 0; i < size; i++) {
            array[i] = this.get(i);
        }
        return size;
    }

    public ImmutableList reverse() {
        // A list of zero or one elements reads the same backwards, so it is returned as is.
        return this.size() <= 1 ? this : new ReverseImmutableList(this);
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        IndexChecks.checkPositionIndexes(fromIndex, toIndex, this.size());
        int length = toIndex - fromIndex;
        // A full-range request returns this list and an empty range returns the shared empty list;
        // only a proper inner range allocates a window.
        if (length == this.size()) {
            return this;
        }
        if (length == 0) {
            return RegularImmutableList.EMPTY;
        }
        return new SubImmutableList(this, fromIndex, length);
    }

    @Override
    public final boolean addAll(int index, Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof List)) {
            return false;
        }
        List other = (List) o;
        final int size = this.size();
        if (size != other.size()) {
            return false;
        }
        // Random-access lists are compared by index, and equal references, including two nulls,
        // count as equal.
        if (other instanceof RandomAccess) {
            for (int i = 0; i < size; i++) {
                Object mine = this.get(i);
                Object theirs = other.get(i);
                if (mine != theirs && (mine == null || !mine.equals(theirs))) {
                    return false;
                }
            }
            return true;
        }
        // Lists without random access are compared by walking both iterators.
        ImmutableListIterator mineIterator = this.listIterator(0);
        Iterator theirIterator = other.iterator();
        while (mineIterator.hasNext()) {
            if (!theirIterator.hasNext()) {
                return false;
            }
            Object mine = mineIterator.next();
            Object theirs = theirIterator.next();
            if (mine != theirs && (mine == null || !mine.equals(theirs))) {
                return false;
            }
        }
        // After this list runs out, the other list must be exhausted too.
        return !theirIterator.hasNext();
    }

    @Override
    public int indexOf(Object o) {
        // A null probe never matches, so both indexOf and lastIndexOf return -1 for it.
        if (o == null) {
            return -1;
        }
        final int size = this.size();
        for (int i = 0; i < size; i++) {
            if (o.equals(this.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Iterator iterator() {
        return this.listIterator(0);
    }

    @Override
    public int lastIndexOf(Object o) {
        if (o == null) {
            return -1;
        }
        for (int i = this.size() - 1; i >= 0; i--) {
            if (o.equals(this.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final ListIterator listIterator() {
        return this.listIterator(0);
    }

    @Override
    public final ImmutableListIterator listIterator(int index) {
        final int size = this.size();
        if (index < 0 || index > size) {
            // Bounds are checked before the empty shortcut, so listIterator(1) on an empty list
            // still throws.
            throw new IndexOutOfBoundsException(IndexChecks.badPositionIndex(index, "index", size));
        }
        return this.isEmpty()
                ? EMPTY_ITERATOR
                : new ImmutableListIterator(this, index);
    }

    @Override
    public final int hashCode() {
        final int size = this.size();
        int hash = 1;
        for (int i = 0; i < size; i++) {
            Object element = this.get(i);
            // Same formula as List.hashCode, so equal lists hash alike across implementations; a
            // single element e gives 31 + e.hashCode(). Elements are dereferenced directly, and
            // RegularImmutableList.get never returns null.
            hash = 31 * hash + element.hashCode();
        }
        return hash;
    }
}
