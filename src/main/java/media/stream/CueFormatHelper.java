/*
 * Applies two format rules. addSupportedType adds a type from SUPPORTED_TYPES to a list at most
 * once, and wrapFormatForCues replaces a format with a cues format when transcoding is on and
 * cueDecoder accepts it.
 */
package media.stream;

import T.I_2;

import java.util.ArrayList;

public final class CueFormatHelper implements FormatHandler {

    public static final int[] SUPPORTED_TYPES = {8, 13, 11, 2, 0, 1, 7};

    public W1.g_2 cueDecoder;

    public boolean cueTranscodingEnabled;

    // Adds the type if it is one of the supported types and not yet in the list.
    public static void addSupportedType(int type, ArrayList list) {
        // A -1 from m0, or a type already present, leaves the list as it was, so repeated calls
        // add no duplicates.
        if (r4.a_2.m0(type, 0, SUPPORTED_TYPES.length, SUPPORTED_TYPES) == -1 || list.contains(Integer.valueOf(type))) {
            return;
        }
        list.add(Integer.valueOf(type));
    }

    // Rewrites a decodable format as a cues format when transcoding is enabled.
    public final T.p_2 wrapFormatForCues(T.p_2 format) {
        // cueDecoder is only touched when transcoding is enabled, so it may stay null otherwise.
        if (this.cueTranscodingEnabled && this.cueDecoder.h(format)) {
            T.o_2 builder = format.a();
            builder.l = I_2.l("application/x-media3-cues");
            builder.F = this.cueDecoder.j(format);
            StringBuilder sb = new StringBuilder();
            // For example, m "a" with codecs "b" gives "a b", and null codecs give "a".
            sb.append(format.m);
            String codecs = format.j;
            sb.append(codecs != null ? " ".concat(codecs) : "");
            builder.i = sb.toString();
            builder.q = Long.MAX_VALUE;
            return new T.p_2(builder);
        }
        return format;
    }
}
