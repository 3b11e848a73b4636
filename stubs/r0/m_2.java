/* Stand-in for media3's MediaChunkIterator (obfuscated as r0.m_2): steps over chunks with next
 * and gives the current chunk's start (d) and end (b) times. */
package r0;

public interface m_2 {

    boolean next();

    long b();

    long d();
}
