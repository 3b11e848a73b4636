/*
 * Holds the engine loader whose font manager the default TaskDispatcher kind prefetches.
 */
package support;

import engine.EngineLoader;

public final class LoaderHolder {
    public final EngineLoader loader;

    public LoaderHolder(EngineLoader loader) {
        this.loader = loader;
    }
}
