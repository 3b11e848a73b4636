/*
 * Immutable holder whose five final fields are set once by the constructor: a data source factory,
 * a format, a DRM session manager, a load error policy and a cue replacement flag. It has no
 * behaviour of its own, and DEFAULT_CONFIG is one shared T.t_2 built with 0.
 */
package media.stream;

public final class MediaSourceConfig {
    public static final T.t_2 DEFAULT_CONFIG = new T.t_2(0);
    public final y0.o_2 dataSourceFactory;
    public final T.p_2 format;
    public final W.u_2 drmSessionManager;
    public final W1.g_2 loadErrorHandlingPolicy;
    public final boolean cueReplacementEnabled;

    public MediaSourceConfig(
            y0.o_2 dataSourceFactory,
            T.p_2 format,
            W.u_2 drmSessionManager,
            W1.g_2 loadErrorHandlingPolicy,
            boolean cueReplacementEnabled
    ) {
        this.dataSourceFactory = dataSourceFactory;
        this.format = format;
        this.drmSessionManager = drmSessionManager;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.cueReplacementEnabled = cueReplacementEnabled;
    }
}
