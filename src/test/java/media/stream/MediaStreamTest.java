/* Tests the media stream pieces: AES-CBC decryption over an upstream source, whole-chunk loading
 * and its cancellation, the track fallback, the cue format rules and the segment times. */
package media.stream;

import static org.junit.Assert.*;

import android.net.Uri;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaStreamTest {

    /** In-memory upstream that hands out at most 7 bytes a read and counts opens and closes. */
    static class Source implements Y.h_2 {
        /**
         * pos is the read cursor, rewound on each open; opens and closes count calls so tests can
         * check how often upstream is opened and closed.
         */
        final byte[] data;
        int pos, opens, closes;
        /**
         * Runs before every read, including the one that reports the end, so a test can act
         * partway through a load.
         */
        Runnable onRead;

        Source(byte[] data) { this.data = data; }

        public long b(Y.l_2 spec) { pos = 0; opens++; return data.length; }

        public int read(byte[] buf, int off, int len) {
            if (onRead != null) onRead.run();
            if (pos == data.length) return -1;
            // Never more than 7 bytes, less than an AES block: 48 bytes read with a large buffer
            // take six reads of 7 and one of 6.
            int n = Math.min(Math.min(len, 7), data.length - pos);
            System.arraycopy(data, pos, buf, off, n);
            pos += n;
            return n;
        }

        public void close() { closes++; }
        public void j(Y.B_2 l) { }
        public Uri q() { return null; }
        public Map z() { return null; }
    }

    /**
     * One spec shared by all tests; the source ignores it apart from counting the open.
     */
    static final Y.l_2 SPEC = new Y.l_2(Uri.parse("mem://x"));

    /**
     * A 5-byte buffer, smaller than both the source's 7 and a 16-byte block, so each call returns
     * only part of a block.
     */
    static byte[] readAll(Y.h_2 s) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[5];
        for (int n; (n = s.read(buf, 0, 5)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void aesRoundTrip() throws Exception {
        byte[] key = "0123456789abcdef".getBytes(), iv = "fedcba9876543210".getBytes();
        byte[] plain = "the quick brown fox jumps over the lazy dog".getBytes();
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        Source up = new Source(c.doFinal(plain));
        AesDecryptingDataSource aes = new AesDecryptingDataSource(up, key, iv);
        // Closing before the first open must leave upstream untouched, so closes stays 0.
        aes.close();
        assertEquals(0, up.closes);
        // The open returns -1, not the 48 ciphertext bytes upstream reports; the plaintext is 43
        // bytes.
        assertEquals(-1, aes.b(SPEC));
        assertArrayEquals(plain, readAll(aes));
        aes.close();
        // A second close after one open does not close upstream again.
        aes.close();
        assertEquals(1, up.closes);
        // a second open decrypts from the start again
        aes.b(SPEC);
        assertArrayEquals(plain, readAll(aes));
        // Both opens reached upstream, so the second pass decrypted freshly read ciphertext.
        assertEquals(2, up.opens);
    }

    @Test
    public void chunkLoadsWholeSourceUnlessCancelled() throws Exception {
        // Values wrap every 256, so shifted or dropped bytes fail the array comparison.
        byte[] data = new byte[40000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        Source up = new Source(data);
        ByteArrayDataChunk chunk = new ByteArrayDataChunk(up, SPEC, 0, null, 0, null, 0, 0);
        // the source gives 7 bytes a read, so the buffer must grow while reading
        chunk.c();
        assertArrayEquals(data, chunk.result);
        // A full load closes upstream exactly once.
        assertEquals(1, up.closes);

        ByteArrayDataChunk before = new ByteArrayDataChunk(up, SPEC, 0, null, 0, null, 0, 0);
        // Calling d before c leaves result null, yet upstream is still closed, the second close
        // overall.
        before.d();
        before.c();
        assertNull(before.result);
        assertEquals(2, up.closes);

        ByteArrayDataChunk during = new ByteArrayDataChunk(up, SPEC, 0, null, 0, null, 0, 0);
        // pos is 98 before the 15th read and 105 after it, so d fires at the start of the 16th
        // read.
        up.onRead = () -> { if (up.pos > 100) during.d(); };
        during.c();
        assertNull(during.result);
        // pos below 40000 shows the load stopped early rather than finishing and then dropping the
        // result.
        assertTrue(up.pos < data.length);
        // Cancellation mid-read still closes upstream, the third close.
        assertEquals(3, up.closes);
    }

    @Test
    public void trackFallback() {
        // Values 10 to 13 differ from positions 0 to 3, so i() is seen to give a position, not a
        // value.
        BlacklistTrackSelection sel = new BlacklistTrackSelection(new T.V_2(), new int[] {10, 11, 12, 13});
        sel.exclude(1, 60000);
        // Excluding a track other than the selected one leaves the selection at 0.
        sel.s(0, 0, 0, null, null);
        assertEquals(0, sel.i());
        sel.exclude(0, 60000);
        sel.exclude(3, 60000);
        // With 0, 1 and 3 excluded, only 2 remains and the selection moves there.
        sel.s(0, 0, 0, null, null);
        assertEquals(2, sel.i());
        sel.exclude(2, 60000);
        // With all four excluded the call throws instead of choosing.
        assertThrows(IllegalStateException.class, () -> sel.s(0, 0, 0, null, null));
    }

    static T.p_2 format(String mime, String codecs) {
        T.o_2 b = new T.o_2();
        b.l = mime;
        b.i = codecs;
        return new T.p_2(b);
    }

    @Test
    public void cueFormatRules() {
        ArrayList list = new ArrayList();
        CueFormatHelper.addSupportedType(8, list);
        CueFormatHelper.addSupportedType(8, list);
        CueFormatHelper.addSupportedType(7, list);
        CueFormatHelper.addSupportedType(3, list);
        // The second 8 is dropped and 3 is never added, leaving [8, 7].
        assertEquals(Arrays.asList(8, 7), list);

        CueFormatHelper h = new CueFormatHelper();
        T.p_2 vtt = format("text/vtt", "wvtt"), mp4 = format("video/mp4", null);
        // Without a decoder the format comes back as the same object.
        assertSame(vtt, h.wrapFormatForCues(vtt));
        h.cueDecoder = new W1.g_2() {
            public boolean h(T.p_2 f) { return f.m.startsWith("text/"); }
            public int j(T.p_2 f) { return 2; }
        };
        // A decoder alone changes nothing while transcoding is off.
        assertSame(vtt, h.wrapFormatForCues(vtt));
        h.cueTranscodingEnabled = true;
        // Transcoding is on, but the decoder rejects video/mp4, so mp4 is returned unchanged.
        assertSame(mp4, h.wrapFormatForCues(mp4));
        T.p_2 cues = h.wrapFormatForCues(vtt);
        assertEquals("application/x-media3-cues", cues.m);
        // Codecs become the original MIME type, a space and the original codecs; with null codecs
        // only the MIME type remains, as the last assertion checks.
        assertEquals("text/vtt wvtt", cues.j);
        // The cue behaviour is whatever the decoder's j returns, 2 here.
        assertEquals(2, cues.cueBehavior);
        assertEquals(Long.MAX_VALUE, cues.subsampleOffsetUs);
        assertEquals("text/vtt", h.wrapFormatForCues(format("text/vtt", null)).j);
    }

    @Test
    public void segmentTimes() {
        List segments = List.of(new h0.h_2(0, 2000), new h0.h_2(2000, 3000), new h0.e_2(5000, 1000, true));
        ListSegmentIndex index = new ListSegmentIndex(1000000, segments);
        // Before the first next there is no current segment to read.
        assertThrows(NoSuchElementException.class, index::d);
        // Each pair is the offset plus the segment's first argument, then plus both: 0 and 2000
        // give 1000000 and 1002000, 2000 and 3000 give 1002000 and 1005000, 5000 and 1000 give
        // 1005000 and 1006000.
        long[] expected = {1000000, 1002000, 1002000, 1005000, 1005000, 1006000};
        for (int i = 0; i < 3; i++) {
            assertTrue(index.next());
            assertEquals(expected[2 * i], index.d());
            assertEquals(expected[2 * i + 1], index.b());
        }
        // After three segments next is false, and b then throws too.
        assertFalse(index.next());
        assertThrows(NoSuchElementException.class, index::b);
        // isLive is false for a plain segment and for a part built with false, true only for the
        // part built with true.
        assertFalse(new RepresentationHolder((h0.h_2) segments.get(0), 0, 0).isLive);
        assertTrue(new RepresentationHolder((h0.h_2) segments.get(2), 0, 2).isLive);
        assertFalse(new RepresentationHolder(new h0.e_2(0, 1, false), 0, 0).isLive);
    }
}
