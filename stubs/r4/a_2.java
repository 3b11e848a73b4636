/* Stand-in for an int-array helper (obfuscated as r4.a_2): m0 finds a value in part of an array. */
package r4;

public final class a_2 {

    // Index of target in array[start, end), or -1.
    public static int m0(int target, int start, int end, int[] array) {
        for (int i = start; i < end; i++) {
            if (array[i] == target) {
                return i;
            }
        }
        return -1;
    }
}
