/*
 * Drives a DLNA renderer's AVTransport service through SOAP actions on InstanceID 0. The adapter
 * the plugin makes holds the current PlaybackSession in delegate and its controller in target; the
 * controller holds the player handler in target and its executor in delegate. A failed action
 * throws IOException, except where a boolean reports it.
 */
package app.player.core;

import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import app.dlna.SessionToken;
import app.dlna.SoapClient;
import player.PlayerHandler;
import upnp.Argument;
import upnp.PlaybackSession;
import upnp.ServiceAction;

public final class MediaAdapter {
    public Object target;
    public Object delegate;

    /** The plugin's adapter, with no session yet and a controller of its own. */
    public MediaAdapter(byte flags, int kind) {
        target = new MediaAdapter(new PlayerHandler(Looper.getMainLooper()), Executors.newSingleThreadExecutor());
    }

    public MediaAdapter(Object target, Object delegate) {
        this.target = target;
        this.delegate = delegate;
    }

    /** Builds an action on the session's AVTransport service, InstanceID 0 and the given in-arguments. */
    public static ServiceAction action(PlaybackSession session, String name, String... in) {
        ServiceAction action = new ServiceAction(session.device, name);
        action.getArguments().add(new Argument("InstanceID", "in", "0"));
        for (int i = 0; i < in.length; i += 2) action.getArguments().add(new Argument(in[i], "in", in[i + 1]));
        return action;
    }

    public static void invoke(ServiceAction action) throws IOException {
        if (!SoapClient.invokeAction(action)) throw new IOException(action.info.get("name") + "_failed");
    }

    public PlaybackSession session() throws IOException {
        if (delegate == null) throw new IOException("no_session");
        return (PlaybackSession) delegate;
    }

    public void setAvTransportUriAndPlay(Map device, String url, SessionToken token) throws IOException {
        PlaybackSession session = new PlaybackSession(device);
        invoke(action(session, "SetAVTransportURI", "CurrentURI", url, "CurrentURIMetaData", ""));
        delegate = session;
        if (!((MediaAdapter) target).startPlayback(session)) throw new IOException("play_failed");
    }

    public boolean startPlayback(PlaybackSession session) {
        return session != null && SoapClient.invokeAction(action(session, "Play", "Speed", "1"));
    }

    public boolean stopPlayback(PlaybackSession session) {
        return SoapClient.invokeAction(action(session, "Stop"));
    }

    public void pausePlayback() throws IOException {
        invoke(action(session(), "Pause"));
    }

    public void seekTo(long ms) throws IOException {
        long seconds = ms / 1000;
        String target = String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        invoke(action(session(), "Seek", "Unit", "REL_TIME", "Target", target));
    }

    public Map getPlaybackPosition(SessionToken token) throws IOException {
        PlaybackSession session = session();
        ServiceAction position = action(session, "GetPositionInfo");
        position.getArguments().add(new Argument("RelTime", "out", ""));
        position.getArguments().add(new Argument("TrackDuration", "out", ""));
        invoke(position);
        ServiceAction transport = action(session, "GetTransportInfo");
        transport.getArguments().add(new Argument("CurrentTransportState", "out", ""));
        invoke(transport);
        Map<String, Object> result = new HashMap<>();
        result.put("positionMs", parseTime(position.getArgumentValue("RelTime")));
        result.put("durationMs", parseTime(position.getArgumentValue("TrackDuration")));
        result.put("state", transport.getArgumentValue("CurrentTransportState"));
        return result;
    }

    /** Milliseconds in an H:MM:SS[.fff] time; anything else, such as NOT_IMPLEMENTED, gives 0. */
    public static long parseTime(String time) {
        String[] parts = time.split(":");
        if (parts.length != 3) return 0;
        try {
            return Math.round((Long.parseLong(parts[0].trim()) * 3600 + Long.parseLong(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
