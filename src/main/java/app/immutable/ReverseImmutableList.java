/*
 * Presents another ImmutableList in reverse order without copying, mapping position i to size - 1
 * - i on the wrapped list. Reversing it again returns the wrapped list, and searches and sublists
 * become the matching calls on that list.
 */
package app.immutable;

import util.IndexChecks;

public final class ReverseImmutableList extends ImmutableList {

    public final transient ImmutableList original;

    public ReverseImmutableList(ImmutableList original) {
        super();
        this.original = original;
    }

    @Override
    public final boolean contains(Object o) {
        return this.original.contains(o);
    }

    @Override
    public final ImmutableList reverse() {
        return this.original;
    }

    @Override
    public final Object get(int index) {
        IndexChecks.checkElementIndex(index, original.size());
        // With size 5, index 0 reads original position 4 and index 4 reads position 0.
        return original.get(original.size() - 1 - index);
    }

    @Override
    public final ImmutableList subList(int fromIndex, int toIndex) {
        IndexChecks.checkPositionIndexes(fromIndex, toIndex, original.size());
        // The window [from, to) in reversed order is [size - to, size - from) in the original,
        // reversed again; with size 5, subList(1, 3) becomes original.subList(2, 4).reverse().
        return original
                .subList(original.size() - toIndex, original.size() - fromIndex)
                .reverse();
    }

    @Override
    public final int indexOf(Object o) {
        // The first match in reversed order is the last match in the original, hence lastIndexOf
        // here and indexOf in lastIndexOf below.
        int index = original.lastIndexOf(o);
        return index >= 0 ? original.size() - 1 - index : -1;
    }

    @Override
    public final int lastIndexOf(Object o) {
        int index = original.indexOf(o);
        return index >= 0 ? original.size() - 1 - index : -1;
    }

    @Override
    public final int size() {
        return this.original.size();
    }
}
