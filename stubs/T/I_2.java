/* Stand-in for media3's MimeTypes (obfuscated as T.I_2): l normalises a MIME type. */
package T;

import java.util.Locale;

public final class I_2 {

    // Trimmed and lower-cased; null stays null.
    public static String l(String mimeType) {
        return mimeType == null ? null : mimeType.trim().toLowerCase(Locale.ROOT);
    }
}
