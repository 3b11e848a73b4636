/* Stand-in for media3's TransferListener (obfuscated as Y.B_2): told about a data source's
 * transfers; nothing here calls it. */
package Y;

public interface B_2 {
}
