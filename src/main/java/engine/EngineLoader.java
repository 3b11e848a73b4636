/*
 * Loads the engine through its native interface, flutterJni.
 */
package engine;

import io.flutter.embedding.engine.FlutterJNI;

public final class EngineLoader {
    public final FlutterJNI flutterJni;

    public EngineLoader(FlutterJNI flutterJni) {
        this.flutterJni = flutterJni;
    }
}
