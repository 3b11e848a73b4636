/* Tests the read-only lists: windows and reversals over a RegularImmutableList, iteration both
 * ways, equality and hashing against java.util lists, bounds errors and mutators. */
package app.immutable;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import org.junit.Test;

/**
 * The tests build a RegularImmutableList of five elements with b at two positions and check views
 * made by subList and reverse against java.util lists. They fix which calls return an existing
 * instance rather than a new view, and how window offsets map into the shared backing array. They
 * also fix the exact messages of bounds errors. Each mutator tried must throw
 * UnsupportedOperationException and leave the contents unchanged.
 */
public class ImmutableListTest {

    /**
     * b sits at 1 and 3, so indexOf and lastIndexOf give different answers.
     */
    static final List<Object> ITEMS = Arrays.asList("a", "b", "c", "b", "d");

    static ImmutableList list() {
        // The first argument is the number of array slots in use.
        return new RegularImmutableList(5, ITEMS.toArray());
    }

    @Test
    public void windowsAndReversals() {
        ImmutableList l = list();
        // subList(1, 4) covers b, c, b, shares the parent's array, and reports offset 1 and end 4
        // within it.
        ImmutableList sub = l.subList(1, 4);
        assertEquals(Arrays.asList("b", "c", "b"), sub);
        assertEquals(1, sub.internalOffset());
        assertEquals(4, sub.internalEnd());
        assertSame(l.internalArray(), sub.internalArray());
        // nested window is built on the parent, reported in the backing array
        ImmutableList nested = sub.subList(1, 3);
        assertEquals(Arrays.asList("c", "b"), nested);
        assertSame(l, ((SubImmutableList) nested).parent);
        // Offsets add up: 1 + 1 = 2 and 1 + 3 = 4 in the backing array.
        assertEquals(2, nested.internalOffset());
        assertEquals(4, nested.internalEnd());
        // A full-range subList returns the list itself, and an empty range returns the shared
        // EMPTY.
        assertSame(l, l.subList(0, 5));
        assertSame(RegularImmutableList.EMPTY, sub.subList(2, 2));

        // Reversing twice gives back the same instance. Indexes on the reversed view count from
        // its own front, so b sits at 1 and 3 there too, mirrored from 3 and 1.
        ImmutableList rev = l.reverse();
        assertEquals(Arrays.asList("d", "b", "c", "b", "a"), rev);
        assertSame(l, rev.reverse());
        assertEquals(1, rev.indexOf("b"));
        assertEquals(3, rev.lastIndexOf("b"));
        assertEquals(-1, rev.indexOf("z"));
        assertTrue(rev.contains("a"));
        assertEquals(Arrays.asList("b", "c"), rev.subList(1, 3));
        // rev.subList(1, 4) is b, c, b, and its subList(1, 2) is c.
        assertEquals(Arrays.asList("c"), rev.subList(1, 4).subList(1, 2));
        ImmutableList one = l.subList(2, 3);
        // A one-element list is its own reverse.
        assertSame(one, one.reverse());
        assertEquals(1, l.indexOf("b"));
        assertEquals(3, l.lastIndexOf("b"));
        // indexOf(null) gives -1 instead of throwing.
        assertEquals(-1, l.indexOf(null));
        assertArrayEquals(new Object[] {"c", "b"}, nested.toArray());
        Object[] big = {1, 2, 3, 4};
        // An array larger than the view is filled in place and returned, with null written just
        // after the last element and the slot after that left as 4.
        assertSame(big, nested.toArray(big));
        assertArrayEquals(new Object[] {"c", "b", null, 4}, big);
    }

    @Test
    public void iteratesBothWays() {
        // The window from 1 to 5, reversed, reads d, b, c, b.
        ImmutableList rev = list().subList(1, 5).reverse();
        ListIterator it = rev.listIterator();
        List<Object> seen = new ArrayList<>();
        while (it.hasNext()) seen.add(it.next());
        assertEquals(Arrays.asList("d", "b", "c", "b"), seen);
        // At the end next throws and nextIndex equals the size, 4; walking back yields the
        // elements in reverse and stops at previousIndex -1.
        assertThrows(NoSuchElementException.class, it::next);
        assertEquals(4, it.nextIndex());
        seen.clear();
        while (it.hasPrevious()) seen.add(it.previous());
        assertEquals(Arrays.asList("b", "c", "b", "d"), seen);
        assertThrows(NoSuchElementException.class, it::previous);
        assertEquals(-1, it.previousIndex());
        // Starting at 2, next returns c, and previous right after returns the same element.
        ListIterator mid = list().listIterator(2);
        assertEquals("c", mid.next());
        assertEquals("c", mid.previous());
        // EMPTY hands out the shared EMPTY_ITERATOR.
        assertSame(ImmutableList.EMPTY_ITERATOR, RegularImmutableList.EMPTY.listIterator(0));
        assertFalse(RegularImmutableList.EMPTY.iterator().hasNext());
        assertThrows(UnsupportedOperationException.class, () -> mid.set("x"));
        assertThrows(UnsupportedOperationException.class, () -> mid.add("x"));
        assertThrows(UnsupportedOperationException.class, mid::remove);
    }

    @Test
    public void equalsAndHashCodeMatchJavaLists() {
        ImmutableList l = list();
        // Equality must hold in both directions with an ArrayList and a LinkedList, and hash codes
        // must match theirs for the whole list, its reverse and a window.
        for (List<Object> other : List.of(new ArrayList<>(ITEMS), new LinkedList<>(ITEMS))) {
            assertTrue(l.equals(other));
            assertTrue(other.equals(l));
            assertEquals(other.hashCode(), l.hashCode());
            List<Object> rev = new ArrayList<>(other);
            java.util.Collections.reverse(rev);
            assertEquals(l.reverse(), rev);
            assertEquals(rev.hashCode(), l.reverse().hashCode());
            assertEquals(other.subList(1, 4).hashCode(), l.subList(1, 4).hashCode());
        }
        // A longer list, a different last element and a non-list string must all be unequal.
        LinkedList<Object> longer = new LinkedList<>(ITEMS);
        longer.add("e");
        assertNotEquals(l, longer);
        LinkedList<Object> differs = new LinkedList<>(ITEMS);
        differs.set(4, "x");
        assertNotEquals(l, differs);
        assertNotEquals(l, new ArrayList<>(differs));
        assertNotEquals(l, "abcbd");
        // An empty list hashes to 1, the starting value of the List hash code formula.
        assertEquals(1, RegularImmutableList.EMPTY.hashCode());
    }

    @Test
    public void boundsAndMutators() {
        ImmutableList l = list();
        // Messages carry the offending index and the size; the reversed view reports the index it
        // was given, -1.
        assertEquals("index (5) must be less than size (5)",
                assertThrows(IndexOutOfBoundsException.class, () -> l.get(5)).getMessage());
        assertEquals("index (-1) must not be negative",
                assertThrows(IndexOutOfBoundsException.class, () -> l.reverse().get(-1)).getMessage());
        // Index 2 exists in the backing array but is past the window's size of 2, so it is
        // refused.
        assertThrows(IndexOutOfBoundsException.class, () -> l.subList(1, 3).get(2));
        assertEquals("end index (6) must not be greater than size (5)",
                assertThrows(IndexOutOfBoundsException.class, () -> l.subList(0, 6)).getMessage());
        assertEquals("end index (1) must not be less than start index (2)",
                assertThrows(IndexOutOfBoundsException.class, () -> l.subList(2, 1)).getMessage());
        // Bounds of a nested subList are checked against the window's size 3, not the parent's 5.
        assertThrows(IndexOutOfBoundsException.class, () -> l.subList(1, 4).subList(0, 4));
        assertThrows(IndexOutOfBoundsException.class, () -> l.reverse().subList(-1, 2));
        // listIterator accepts an index equal to the size, so 6 is the first refused value for
        // five elements.
        assertEquals("index (6) must not be greater than size (5)",
                assertThrows(IndexOutOfBoundsException.class, () -> l.listIterator(6)).getMessage());
        assertThrows(IndexOutOfBoundsException.class, () -> RegularImmutableList.EMPTY.listIterator(1));
        // A null element is refused when read, with NullPointerException from get.
        assertThrows(NullPointerException.class,
                () -> new RegularImmutableList(1, new Object[] {null}).get(0));
        // slots past length are never read
        assertEquals(List.of("a"), new RegularImmutableList(1, new Object[] {"a", "b"}));
        assertThrows(UnsupportedOperationException.class, () -> l.add("x"));
        assertThrows(UnsupportedOperationException.class, () -> l.add(0, "x"));
        assertThrows(UnsupportedOperationException.class, () -> l.set(0, "x"));
        assertThrows(UnsupportedOperationException.class, () -> l.remove(0));
        assertThrows(UnsupportedOperationException.class, () -> l.remove("a"));
        assertThrows(UnsupportedOperationException.class, () -> l.addAll(ITEMS));
        assertThrows(UnsupportedOperationException.class, () -> l.addAll(0, ITEMS));
        assertThrows(UnsupportedOperationException.class, () -> l.removeAll(ITEMS));
        assertThrows(UnsupportedOperationException.class, () -> l.retainAll(ITEMS));
        assertThrows(UnsupportedOperationException.class, () -> l.removeIf(x -> true));
        assertThrows(UnsupportedOperationException.class, l::clear);
        // After all the attempted mutations the contents are unchanged.
        assertEquals(ITEMS, l);
    }
}
