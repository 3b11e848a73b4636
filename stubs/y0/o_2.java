/* Stand-in for media3's data source factory type (obfuscated as y0.o_2) that MediaSourceConfig
 * holds; nothing here calls it. */
package y0;

public interface o_2 {
}
