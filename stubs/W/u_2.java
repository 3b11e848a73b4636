/* Stand-in for media3's DRM session manager type (obfuscated as W.u_2) that MediaSourceConfig
 * holds; nothing here calls it. */
package W;

public interface u_2 {
}
