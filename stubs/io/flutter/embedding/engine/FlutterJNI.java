/*
 * Stand-in for the Flutter engine's native interface: prefetchDefaultFontManager records that the
 * font manager prefetch was asked for.
 */
package io.flutter.embedding.engine;

public final class FlutterJNI {
    public boolean fontManagerPrefetched;

    public void prefetchDefaultFontManager() {
        fontManagerPrefetched = true;
    }
}
