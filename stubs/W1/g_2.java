/* Stand-in for media3's SubtitleParser.Factory (obfuscated as W1.g_2): h says whether it supports
 * a format, j gives the cue behaviour for it. */
package W1;

public interface g_2 {

    boolean h(T.p_2 format);

    int j(T.p_2 format);
}
