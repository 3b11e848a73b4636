/*
 * Plays the media player's part for the media.stream pieces under Robolectric, and no more: reads an
 * AES-128-CBC encrypted in-memory source back through AesDecryptingDataSource, loads it whole as a
 * ByteArrayDataChunk, falls back from excluded tracks, applies the cue format rules and walks
 * segment times, printing each result.
 * Run: mvn -B test -Dtest=MediaStreamExample -Dexamples.exclude=none
 */
package examples;

import android.net.Uri;

import media.stream.AesDecryptingDataSource;
import media.stream.BlacklistTrackSelection;
import media.stream.ByteArrayDataChunk;
import media.stream.CueFormatHelper;
import media.stream.ListSegmentIndex;
import media.stream.RepresentationHolder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies android.net.Uri, which the spec and the source use.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStreamExample {

    /** The upstream data source: bytes held in memory, read from the start on each open. */
    static final class MemorySource implements Y.h_2 {
        final byte[] data;
        Uri uri;
        /**
         * position is the next byte to hand out; b rewinds it to 0, so every open reads the data
         * from its first byte.
         */
        int position;

        MemorySource(byte[] data) {
            this.data = data;
        }

        /**
         * Keeps spec.a for q to return, rewinds, and reports the whole array length as the open
         * result.
         */
        public long b(Y.l_2 spec) {
            uri = spec.a;
            position = 0;
            return data.length;
        }

        public int read(byte[] buffer, int offset, int length) {
            // -1 comes only once every byte is out; a read asking for 0 bytes before then returns
            // 0.
            if (position == data.length) return -1;
            int n = Math.min(length, data.length - position);
            System.arraycopy(data, position, buffer, offset, n);
            position += n;
            return n;
        }

        public void close() {
            System.out.println("  upstream closed");
        }

        public void j(Y.B_2 listener) { }

        public Uri q() {
            return uri;
        }

        public Map z() {
            return Map.of();
        }
    }

    /**
     * Only the MIME type and codecs are set, so the builder's F and q stay at their zero defaults.
     */
    static T.p_2 format(String mime, String codecs) {
        T.o_2 builder = new T.o_2();
        builder.l = mime;
        builder.i = codecs;
        return new T.p_2(builder);
    }

    /**
     * Prints the four fields the cue rules in MediaStreamTest are checked on, so the three cue
     * lines can be compared directly.
     */
    static String describe(T.p_2 f) {
        return "{mime " + f.m + ", codecs " + f.j + ", cues " + f.cueBehavior + ", offset " + f.subsampleOffsetUs + "}";
    }

    @Test
    public void run() throws Exception {
        // Key and IV are 16 bytes each, as AES-128-CBC requires, and the same pair goes to both
        // the cipher and the decrypting source.
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] iv = "abcdef9876543210".getBytes(StandardCharsets.US_ASCII);
        byte[] plain = "#EXTM3U segment bytes: the quick brown fox".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        MemorySource upstream = new MemorySource(cipher.doFinal(plain));
        Y.l_2 spec = new Y.l_2(Uri.parse("memory://segment.ts"));

        // The 42 plain bytes pad under PKCS5 up to the next multiple of 16, so 48 bytes are
        // encrypted.
        System.out.println("AES: " + plain.length + " plain bytes, " + upstream.data.length + " encrypted");
        AesDecryptingDataSource aes = new AesDecryptingDataSource(upstream, key, iv);
        // MediaStreamTest's aesRoundTrip expects -1 from this open, not the 48 the upstream
        // returns.
        System.out.println("  open returns " + aes.b(spec) + ", uri " + aes.q());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8-byte buffer, half an AES block, makes the loop gather the plaintext over several
        // reads.
        byte[] buffer = new byte[8];
        for (int n; (n = aes.read(buffer, 0, buffer.length)) != -1; ) out.write(buffer, 0, n);
        System.out.println("  decrypted: \"" + out.toString(StandardCharsets.UTF_8) + "\"");
        // After an open, closing the decrypting source closes the upstream once, which prints its
        // line; aesRoundTrip checks that count.
        aes.close();

        // The chunk reads the upstream directly, not the decrypting source, so it loads the 48
        // encrypted bytes.
        ByteArrayDataChunk chunk = new ByteArrayDataChunk(upstream, spec, 0, null, 0, null, 0, 0);
        chunk.c();
        System.out.println("Chunk: loaded " + chunk.result.length + " bytes (buffer " + chunk.buffer.length + ")");

        // Track values 0 to 3 coincide with their indices here, unlike the test's 10 to 13, so the
        // printed index reads the same either way.
        BlacklistTrackSelection selection = new BlacklistTrackSelection(new T.V_2(), new int[] {0, 1, 2, 3});
        selection.exclude(0, 60000);
        selection.exclude(3, 60000);
        // The exclusions show up only after this call, as trackFallback reads i() only after it
        // too.
        selection.s(0, 0, 0, List.of(), new r0.m_2[0]);
        System.out.println("Tracks: 0 and 3 excluded, selected index moves from 0 to " + selection.i());

        ArrayList types = new ArrayList();
        // Adding 8 twice shows the duplicate dropped; cueFormatRules turns 8, 8, 7, 3 into [8, 7],
        // and what happens to 5 is seen only in the print.
        for (int type : new int[] {8, 8, 5}) {
            CueFormatHelper.addSupportedType(type, types);
            System.out.println("Cues: addSupportedType(" + type + ") -> " + types);
        }
        CueFormatHelper helper = new CueFormatHelper();
        // This decoder accepts only text/vtt and answers 1, so the transcoding-on line should show
        // cues 1, while the mp4 format is rejected.
        helper.cueDecoder = new W1.g_2() {
            public boolean h(T.p_2 f) {
                return "text/vtt".equals(f.m);
            }

            public int j(T.p_2 f) {
                return 1;
            }
        };
        T.p_2 vtt = format("text/vtt", "wvtt");
        // With transcoding off, cueFormatRules expects the very same format object back.
        System.out.println("  transcoding off: " + describe(helper.wrapFormatForCues(vtt)));
        helper.cueTranscodingEnabled = true;
        // Once on, cueFormatRules expects the cues MIME type, codecs "text/vtt wvtt", the
        // decoder's answer as cue behaviour and Long.MAX_VALUE as the offset.
        System.out.println("  transcoding on:  " + describe(helper.wrapFormatForCues(vtt)));
        System.out.println("  on, unsupported: " + describe(helper.wrapFormatForCues(format("video/mp4", "avc1"))));

        List segments = List.of(new h0.h_2(0, 4000000), new h0.h_2(4000000, 4000000), new h0.h_2(8000000, 2000000));
        // The index adds its first argument to every time: with 1000000 these segments print
        // 1000000–5000000, 5000000–9000000 and 9000000–11000000.
        ListSegmentIndex index = new ListSegmentIndex(1000000, segments);
        // next must come before the reads: segmentTimes expects d() to throw before the first
        // next, and b() to throw once next has returned false.
        while (index.next()) {
            System.out.println("Segment " + index.c + ": start " + index.d() + " us, end " + index.b() + " us");
        }

        // Matches segmentTimes, where isLive is true only for the part built with true.
        System.out.println("Holder: plain segment isLive " + new RepresentationHolder((h0.h_2) segments.get(0), 0, 0).isLive
                + ", part isLive " + new RepresentationHolder(new h0.e_2(10000000, 1000000, true), 10000000, 3).isLive);
    }
}
