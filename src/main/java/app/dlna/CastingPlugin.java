/*
 * Connects a method channel and an event channel to DLNA discovery and playback. Discovery calls
 * run on the calling thread and manage the SSDP scanner, its multicast lock, and a discovery epoch
 * that marks older results as stale. Playback calls become MethodCallTasks on one executor thread,
 * each carrying a SessionToken. Attach, detach, invalidate, stop and dispose change the attach
 * count, session id or generation, so tokens from earlier calls fail isCurrent, and pending SOAP
 * connections are cancelled.
 */
package app.dlna;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.t_2;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.dispatch.TaskDispatcher;
import app.player.core.MediaAdapter;
import D3.h_2;
import D3.i_2;
import D3.n_2;
import D3.o_2;
import D3.p_2;
import D3.q_2;
import discovery.DiscoveryListener;
import support.XmlSupport;
import config.PlatformConfig;
import parser.XmlParser;

/**
 * Plugin entry point for DLNA/UPnP casting.
 * Manages discovery, playback control, and event channel communication.
 */
public final class CastingPlugin implements z3.b_2, o_2, i_2 {

    public q_2 methodChannel;
    public t_2 eventChannel;
    public ExecutorService executor;
    public h_2 eventSink;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Context context;
    public WifiManager.MulticastLock multicastLock;
    public volatile long attachCount;
    public volatile long invalidatedGeneration;
    public volatile String sessionId = "";
    public SsdpDiscovery scanner;
    public long discoveryEpoch;
    public boolean disposed;
    public MediaAdapter deviceManager;

    @Override public final void onAttachedToEngine(z3.a_2 binding) {
        // Incrementing the count on every attach makes tokens from a previous attachment stale.
        attachCount++;
        executor = Executors.newSingleThreadExecutor();
        disposed = false;
        context = binding.a;
        // Reading the shared instance initializes its class
        PlatformConfig config = PlatformConfig.instance;
        XmlSupport.parser = new XmlParser();
        deviceManager = new MediaAdapter((byte) 0, 19);
        methodChannel = new q_2(binding.c, "pb_casting/methods");
        eventChannel = new t_2(binding.c, "pb_casting/events");
        methodChannel.b(this);
        eventChannel.f0(this);
    }

    @Override public final void onDetachedFromEngine(z3.a_2 binding) {
        disposed = true;
        // Setting disposed and incrementing both counters makes every outstanding token stale
        // before connections are cancelled.
        attachCount++;
        invalidatedGeneration++;
        SoapClient.cancelAllConnections();
        releaseScanner();
        eventSink = null;
        methodChannel.b(null);
        eventChannel.f0(null);
        // Queued before shutdown, so it runs after any tasks already waiting on the executor.
        executor.execute(new TaskDispatcher(10, deviceManager));
        executor.shutdown();
    }

    @Override public final void onMethodCall(n_2 call, p_2 result) {
        Map args = call.b instanceof Map ? (Map) call.b : Collections.emptyMap();
        // dispose is let through even after disposal, so repeating it still gets a reply.
        if (disposed && !call.a.equals("dispose")) {
            ((C3.n_2) result).a("disposed", "投屏已释放", null);
            return;
        }
        if (call.a.equals("startDiscovery")) {
            releaseScanner();
            // Read after releaseScanner has incremented it, so this scan gets a fresh epoch. The
            // same value is returned to the caller.
            long ep = discoveryEpoch;
            try {
                // Acquire multicast lock before SSDP discovery
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    multicastLock = wm.createMulticastLock("pb_casting");
                    // With reference counting off, the single release in releaseScanner frees the
                    // lock however many times acquire was called.
                    multicastLock.setReferenceCounted(false);
                    multicastLock.acquire();
                }
                scanner = new SsdpDiscovery(new DiscoveryListener(this, ep, 2));
                scanner.scheduler.execute(new TaskDispatcher(7, scanner));
                ((C3.n_2) result).b(Collections.singletonMap("epoch", ep));
            } catch (Exception e) {
                // Release the scanner and multicast lock on failure
                releaseScanner();
                ((C3.n_2) result).a("discovery_failed", "无法启动局域网搜索", null);
            }
        } else if (call.a.equals("stopDiscovery")) {
            releaseScanner();
            ((C3.n_2) result).b(Collections.emptyMap());
        } else if (call.a.equals("invalidate")) {
            sessionId = args.get("sessionId") instanceof String ? (String) args.get("sessionId") : "";
            // A missing or non-numeric generation becomes 0.
            invalidatedGeneration = readLongArgument("generation", args);
            SoapClient.cancelAllConnections();
            ((C3.n_2) result).b(Collections.emptyMap());
        } else {
            String ref = args.get("sessionId") instanceof String ? (String) args.get("sessionId") : "";
            long gen = readLongArgument("generation", args);
            // Updated before the token is built. This stop or dispose therefore stays current,
            // while tasks queued under the old values become stale.
            if (call.a.equals("stop") || call.a.equals("dispose")) {
                sessionId = ref;
                invalidatedGeneration = gen;
                SoapClient.cancelAllConnections();
            }
            if (call.a.equals("dispose")) {
                disposed = true;
                releaseScanner();
            }
            // The attach count is captured on the calling thread, so a detach that happens before
            // the task runs makes the task stale.
            SessionToken session = new SessionToken(this, attachCount, ref, gen);
            executor.execute(new MethodCallTask(this, session, (C3.n_2) result, call, args, deviceManager, ref, gen));
        }
    }

    @Override public final void j(h_2 sink) { eventSink = sink; }
    @Override public final void B() { eventSink = null; }

    public static long readLongArgument(String key, Map args) {
        Object val = args.get(key);
        // Only Number values count. For example, Integer 5 gives 5L, while the string "5" or a
        // missing key gives 0.
        return val instanceof Number ? ((Number) val).longValue() : 0;
    }

    public final void releaseScanner() {
        // Always incremented, even with no scanner, so DiscoveryResultTask drops any result still
        // on its way.
        discoveryEpoch++;
        if (scanner != null) {
            scanner.close();
            scanner = null;
        }
        if (multicastLock != null) {
            if (multicastLock.isHeld()) multicastLock.release();
            multicastLock = null;
        }
    }
}
