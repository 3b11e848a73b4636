/* Stand-in for the media3 value MediaSourceConfig keeps as DEFAULT_CONFIG (obfuscated as T.t_2):
 * holds the int it is built with. */
package T;

public final class t_2 {

    public final int value;

    public t_2(int value) {
        this.value = value;
    }
}
