/* Stand-in for media3's TrackGroup (obfuscated as T.V_2): the formats of a group of tracks. */
package T;

public final class V_2 {

    public final p_2[] formats;

    public V_2(p_2... formats) {
        this.formats = formats;
    }
}
