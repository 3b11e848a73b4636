/*
 * Index checks for the read-only lists: each throws IndexOutOfBoundsException with a message
 * naming the bad index and the bound it broke.
 */
package util;

public final class IndexChecks {

    // Returns index when 0 <= index < size.
    public static int checkElementIndex(int index, int size) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("index (" + index + ") must not be negative");
        }
        if (index >= size) {
            throw new IndexOutOfBoundsException(
                    "index (" + index + ") must be less than size (" + size + ")");
        }
        return index;
    }

    // Passes when 0 <= start <= end <= size.
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || start > size) {
            throw new IndexOutOfBoundsException(badPositionIndex(start, "start index", size));
        }
        if (end < 0 || end > size) {
            throw new IndexOutOfBoundsException(badPositionIndex(end, "end index", size));
        }
        if (end < start) {
            throw new IndexOutOfBoundsException(
                    "end index (" + end + ") must not be less than start index (" + start + ")");
        }
    }

    // The message for a position outside 0..size.
    public static String badPositionIndex(int index, String desc, int size) {
        if (index < 0) {
            return desc + " (" + index + ") must not be negative";
        }
        return desc + " (" + index + ") must not be greater than size (" + size + ")";
    }
}
