/*
 * Runs one channel method call on the plugin's executor thread and posts exactly one reply to the
 * main handler. It first publishes its SessionToken to SoapClient so SOAP posts made during the
 * call can stop once stale, then refuses the whole call if the token is already stale. Each
 * supported method drives the MediaAdapter. Success posts a result map tagged with the call's
 * session id and generation, and any exception posts a failure reply instead.
 */
package app.dlna;

import C3.n_2;

import dispatch.FailureDispatch;
import dispatch.ResultDispatch;
import app.player.core.MediaAdapter;
import player.PlayerHandler;
import reply.ErrorReply;

import upnp.PlaybackSession;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Executes method calls on the plugin's executor thread.
 * Dispatches loadMedia, pause, resume, seek, stop, dispose, and snapshot operations.
 */
public final class MethodCallTask implements Runnable {
    public final CastingPlugin plugin;
    public final SessionToken session;
    public final n_2 callback;
    public final D3.n_2 call;
    public final Map arguments;
    public final MediaAdapter engine;
    public final String sessionId;
    public final long generation;

    public MethodCallTask(CastingPlugin plugin, SessionToken session, n_2 callback, D3.n_2 call,
            Map arguments, MediaAdapter engine, String sessionId, long generation) {
        this.plugin = plugin;
        this.session = session;
        this.callback = callback;
        this.call = call;
        this.arguments = arguments;
        this.engine = engine;
        this.sessionId = sessionId;
        this.generation = generation;
    }

    @Override
    public final void run() {
        // Set before the stale check so every SOAP request issued below sees this token. The
        // finally block clears it.
        SoapClient.setCurrentSession(session);
        Map reply = new LinkedHashMap();
        try {
            if (!session.isCurrent()) {
                // A stale call is answered with ErrorReply code 1 and does nothing to the device.
                plugin.mainHandler.post(new ErrorReply(callback, 1));
                return;
            }
            switch (call.a) {
                case "loadMedia":
                    Object urlArgument = arguments.get("url");
                    String url = urlArgument instanceof String ? (String) urlArgument : "";
                    Object device = arguments.get("device");
                    // Both a device map and an HTTP URL are required. Otherwise the
                    // IllegalArgumentException ends in the code 13 failure reply.
                    if (!(device instanceof Map) || !SsdpDiscovery.isHttpUrl(url)) throw new IllegalArgumentException();
                    engine.setAvTransportUriAndPlay((Map) device, url, session);
                    break;
                case "snapshot":
                    // Position fields are added before sessionId and generation, so those two keys
                    // always end up holding the call's own values.
                    reply.putAll(engine.getPlaybackPosition(session));
                    break;
                case "pause":
                    engine.pausePlayback();
                    break;
                case "resume":
                    if (!((MediaAdapter) engine.target).startPlayback((PlaybackSession) engine.delegate)) throw new IOException("play_failed");
                    break;
                case "seek":
                    engine.seekTo(CastingPlugin.readLongArgument("positionMs", arguments));
                    break;
                case "stop": {
                    PlaybackSession current = (PlaybackSession) engine.delegate;
                    if (current != null) ((MediaAdapter) engine.target).stopPlayback(current);
                    // Cleared even when no session existed, so a later resume or stop finds no
                    // current session.
                    engine.delegate = null;
                    break;
                }
                case "dispose": {
                    PlaybackSession current = (PlaybackSession) engine.delegate;
                    MediaAdapter inner = (MediaAdapter) engine.target;
                    if (current != null) inner.stopPlayback(current);
                    engine.delegate = null;
                    ((PlayerHandler) inner.target).removeCallbacksAndMessages(null);
                    ((ExecutorService) inner.delegate).shutdownNow();
                    break;
                }
                default:
                    // Unknown method names get ErrorReply code 0 and no result map.
                    plugin.mainHandler.post(new ErrorReply(callback, 0));
                    return;
            }
            reply.put("sessionId", sessionId);
            reply.put("generation", generation);
            plugin.mainHandler.post(new ResultDispatch(session, callback, reply, 4));
        } catch (Exception e) {
            plugin.mainHandler.post(new FailureDispatch(callback, 13, session));
        } finally {
            SoapClient.setCurrentSession(null);
        }
    }
}
