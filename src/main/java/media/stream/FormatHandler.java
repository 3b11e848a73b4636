/*
 * A rule that may replace a format with another before it is used, such as CueFormatHelper's
 * rewrite of decodable subtitle formats as cues formats.
 */
package media.stream;

public interface FormatHandler {

    T.p_2 wrapFormatForCues(T.p_2 format);
}
