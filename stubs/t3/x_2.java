/* Stand-in for the Flutter engine's key pair of a physical and a logical key; b is the key passed on. */
package t3;

public final class x_2 {
    public final long a;
    public final long b;

    public x_2(long physicalKey, long logicalKey) {
        a = physicalKey;
        b = logicalKey;
    }
}
