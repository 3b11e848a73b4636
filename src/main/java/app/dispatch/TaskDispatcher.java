/*
 * Runs one of many small, unrelated jobs on a target object, picked by an integer kind fixed at
 * construction, so one Runnable type can be handed to handlers, executors and threads. run() casts
 * target to the type its kind expects, so a mismatched pair fails with ClassCastException. Kinds 0
 * and 7 keep themselves going: kind 0 reposts its manager's cleanup, and kind 7 schedules a fresh
 * kind-7 dispatcher on the discovery scheduler, forming a polling loop that ends once discovery is
 * closed. Any kind without its own case falls through to the default font prefetch.
 */
package app.dispatch;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.HandlerThread;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import analytics.EventCollector;
import analytics.ListenerCall;
import app.dlna.SsdpDiscovery;
import app.player.core.MediaAdapter;
import callbacks.Callback;
import channels.MessageChannel;
import common.NetworkTypes;
import common.Player;
import common.PlayerHost;
import connectivity.ConnectivityWatcher;
import events.EventTarget;
import jobs.Job;
import lists.Lists;
import messaging.Codec;
import playback.Monitor;
import player.PlayerHandler;
import queued.QueuedAction;
import queueing.ActionQueue;
import scheduling.Scheduler;
import support.LoaderHolder;
import sync.Countdown;
import tracking.PendingCounter;
import ui.DeferredRunner;
import ui.HostActivity;
import upnp.PlaybackSession;
import views.ViewUpdater;

import com.ryanheise.audioservice.AudioService;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** A [Runnable] that runs one of several small tasks, chosen by {@code kind}, on {@code target}. */
public final class TaskDispatcher implements Runnable {

    /**
     * Selects the case in run(); values above 21 or below 0 reach the default branch.
     */
    public final int kind;
    /**
     * Object the chosen case acts on; its required type depends on kind.
     */
    public final Object target;

    public TaskDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Each case returns on its own; none falls through into the next.
        switch (kind) {
            case 0: {
                final InstanceManager manager = (InstanceManager) target;
                // A released manager neither drains its queue nor reposts, which ends the periodic
                // cleanup.
                if (manager.released) return;
                // Drains every weak reference the garbage collector has queued so far; poll()
                // returns null once the queue is empty.
                for (; ; ) {
                    final WeakReference<?> reference = (WeakReference<?>) manager.queue.poll();
                    if (reference == null) break;
                    final Long id = manager.refIds.remove(reference);
                    // A reference with no recorded id is dropped without sending anything.
                    if (id != null) {
                        manager.idToRef.remove(id);
                        manager.idToCopy.remove(id);
                        // Tells the other side of the channel to drop its strong reference for
                        // this id, sent as a one-element list; the reply goes to RemovalReply
                        // through the callback.
                        new MessageChannel(manager.binding.api.messenger,
                                "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                                (Codec) MessengerHolder.codec.value(), null, 3)
                                .send(Lists.listOf(id), new Callback(12, new RemovalReply(id)));
                    }
                }
                // Reposted after every drain, so cleanup repeats every delayMillis until the
                // manager is released.
                manager.handler.postDelayed(manager.cleanup, manager.delayMillis);
                return;
            }
            case 1: {
                Scheduler scheduler = (Scheduler) target;
                // Does the scheduler's work later on its task queue instead of inline.
                scheduler.channel.post(new Callback(21, scheduler));
                return;
            }
            case 2: {
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) target;
                LifecycleRegistry registry = owner.registry;
                // No resumed activities remain, so ON_PAUSE is sent and recorded before ON_STOP is
                // considered.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                // ON_STOP goes out only after a pause has been sent, which keeps the registry's
                // events in pause-then-stop order.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                }
                return;
            }
            case 3: {
                EventCollector collector = (EventCollector) target;
                // The event is sent before the listeners are released, so they still receive it.
                collector.sendEvent(collector.currentEventTime(), 1028, new ListenerCall(0));
                collector.listeners.release();
                return;
            }
            case 4: {
                ((HostActivity) target).invalidateOptionsMenu();
                return;
            }
            case 5: {
                DeferredRunner runner = (DeferredRunner) target;
                Runnable pending = runner.pending;
                if (pending != null) {
                    // pending is cleared only after it runs, so if it throws it stays set and runs
                    // again next time.
                    pending.run();
                    runner.pending = null;
                }
                return;
            }
            case 6: {
                Monitor monitor = (Monitor) target;
                // Once elapsed reaches 300000 the controller is flagged to refresh and the count
                // starts over, so the flag is raised once per full interval.
                if (monitor.elapsed >= 300000) {
                    monitor.state.controller.forceRefresh = true;
                    monitor.elapsed = 0;
                }
                return;
            }
            case 7: {
                SsdpDiscovery discovery = (SsdpDiscovery) target;
                // A closed discovery neither probes nor reschedules, which ends the polling loop.
                if (discovery.closed) return;
                try {
                    final ArrayList<NetworkInterface> interfaces = new ArrayList<>();
                    final ArrayList<String> addresses = new ArrayList<>();
                    for (final Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
                         all.hasMoreElements(); ) {
                        final NetworkInterface ni = all.nextElement();
                        // Skips interfaces that are down, and loopback interfaces unless the
                        // multicast target itself is a loopback address.
                        if (!ni.isUp() || (ni.isLoopback() && !discovery.multicastAddress.getAddress()
                                .isLoopbackAddress())) continue;
                        boolean ipv4 = false;
                        for (final Enumeration<InetAddress> inets = ni.getInetAddresses();
                             inets.hasMoreElements(); ) {
                            final InetAddress address = inets.nextElement();
                            if (address instanceof Inet4Address) {
                                ipv4 = true;
                                // The key entry is the interface name joined to its IPv4 address,
                                // for example "wlan0192.168.1.5"; interfaces with no IPv4 address
                                // are not used.
                                addresses.add(ni.getName() + address.getHostAddress());
                            }
                        }
                        if (ipv4) interfaces.add(ni);
                    }
                    // Sorting makes the key independent of enumeration order, so an unchanged
                    // network produces the same string on every run.
                    Collections.sort(addresses);
                    final String key = addresses.toString();
                    synchronized (discovery) {
                        // Checked again under the lock because close may have happened while
                        // interfaces were being enumerated.
                        if (discovery.closed) return;
                        if (key.equals(discovery.interfaceKey) && !discovery.sockets.isEmpty()) {
                            // same interface set — keep the live sockets and polling.
                        } else {
                            // The counter resets only when the network changed; a rebuild for the
                            // same key, with no sockets left, keeps the slower poll rate.
                            if (!key.equals(discovery.interfaceKey)) discovery.counter = 0;
                            for (final MulticastSocket old : discovery.sockets) old.close();
                            discovery.sockets.clear();
                            discovery.interfaceKey = key;
                            // epoch is bumped and all per-device state is cleared so results tied
                            // to the old sockets are not mixed with the new ones.
                            discovery.epoch++;
                            discovery.devices.clear();
                            discovery.expiry.clear();
                            discovery.versions.clear();
                            discovery.pendingFetches.clear();
                            discovery.deviceIdsByKey.clear();
                            discovery.lastLocations.clear();
                            discovery.passive = false;
                            for (final NetworkInterface ni : interfaces) {
                                MulticastSocket socket = null;
                                try {
                                    socket = new MulticastSocket(null);
                                    socket.setReuseAddress(true);
                                    // Each probe socket binds an ephemeral port and is tied to one
                                    // interface, with a TTL of 2 so probes go no further than a
                                    // couple of hops.
                                    socket.bind(new InetSocketAddress(0));
                                    socket.setNetworkInterface(ni);
                                    socket.setTimeToLive(2);
                                    discovery.sockets.add(socket);
                                    // A daemon thread per socket runs the kind-12 BoundTask to
                                    // read replies, and will not keep the process alive.
                                    final Thread listener = new Thread(new BoundTask(discovery, 12,
                                            socket), "pb-casting-ssdp");
                                    listener.setDaemon(true);
                                    listener.start();
                                    // Nulled once the socket is registered so the catch closes
                                    // only a socket that failed part-way through setup.
                                    socket = null;
                                } catch (final Exception ignored) {
                                    if (socket != null) socket.close();
                                }
                            }
                            if (!interfaces.isEmpty()) {
                                final MulticastSocket notifications = new MulticastSocket(null);
                                try {
                                    notifications.setReuseAddress(true);
                                    // Shares the SSDP port 1900 to hear devices' unsolicited
                                    // NOTIFY traffic sent to 239.255.255.250.
                                    notifications.bind(new InetSocketAddress(1900));
                                    for (final NetworkInterface ni : interfaces) {
                                        try {
                                            notifications.joinGroup(discovery.multicastAddress, ni);
                                            // passive records that at least one interface joined
                                            // the group; a failed join on one interface does not
                                            // stop the others.
                                            discovery.passive = true;
                                        } catch (final Exception ignored) {
                                        }
                                    }
                                    if (discovery.passive) {
                                        discovery.sockets.add(notifications);
                                        final Thread listener =
                                                new Thread(new BoundTask(discovery,
                                                        12, notifications), "pb-casting-ssdp");
                                        listener.setDaemon(true);
                                        listener.start();
                                    } else {
                                        notifications.close();
                                    }
                                } catch (final Exception ignored) {
                                    // Active M-SEARCH still works without the notification socket.
                                    notifications.close();
                                }
                            }
                            // Reports "no_lan_interface" when no socket could be opened, otherwise
                            // clears any earlier error.
                            discovery.publish(discovery.sockets.isEmpty() ? "no_lan_interface" : null);
                        }
                        final long now = System.currentTimeMillis();
                        boolean expired = false;
                        // Iterates a copy of the keys so entries can be removed during the loop;
                        // any device whose expiry time has passed is dropped.
                        for (final String location : new ArrayList<>(discovery.expiry.keySet())) {
                            if (discovery.expiry.get(location) <= now) expired |= discovery.removeDevice(location, false);
                        }
                        // Subscribers are notified once, after all expired devices are removed,
                        // rather than once per device.
                        if (expired) discovery.publish(null);
                        // UDP sends can throw synchronously on network errors; a send
                        // failure must not abort the whole cycle.
                        for (final MulticastSocket socket : discovery.sockets) {
                            // The notification socket only listens; probes go out from the
                            // per-interface sockets.
                            if (socket.getLocalPort() == 1900) continue;
                            for (final String searchTarget : new String[]{
                                    "urn:schemas-upnp-org:service:AVTransport:1",
                                    "urn:schemas-upnp-org:device:MediaRenderer:1",
                                    "upnp:rootdevice",
                                    "ssdp:all"
                            }) {
                                // An SSDP M-SEARCH request; MX 2 lets devices wait up to 2 seconds
                                // before replying.
                                final byte[] probe = ("M-SEARCH * HTTP/1.1\r\n"
                                        + "HOST: 239.255.255.250:1900\r\n"
                                        + "MAN: \"ssdp:discover\"\r\n"
                                        + "MX: 2\r\n"
                                        + "ST: " + searchTarget + "\r\n"
                                        + "\r\n")
                                        .getBytes(StandardCharsets.US_ASCII);
                                try {
                                    socket.send(new DatagramPacket(probe, probe.length,
                                            discovery.multicastAddress));
                                } catch (final Exception ignored) {
                                }
                            }
                        }
                    }
                } catch (final Exception e) {
                    synchronized (discovery) {
                        // Failure is reported, but the cycle still reschedules below, so discovery
                        // retries after an error.
                        if (!discovery.closed) discovery.publish("discovery_failed");
                    }
                }
                synchronized (discovery) {
                    // The first two cycles after a reset poll every 500 ms and later ones every
                    // 3000 ms: counter 0 gives 500, 1 gives 500, 2 and above give 3000.
                    if (!discovery.closed)
                        discovery.scheduler.schedule(new TaskDispatcher(7,
                                discovery), discovery
                                .counter++ < 2 ? 500 : 3000, TimeUnit.MILLISECONDS);
                }
                return;
            }
            case 8: {
                final HttpURLConnection connection = (HttpURLConnection) target;
                connection.disconnect();
                return;
            }
            case 9: {
                final HttpURLConnection[] connections = (HttpURLConnection[]) target;
                // Every connection in the array is disconnected, in array order.
                for (final HttpURLConnection connection : connections) {
                    connection.disconnect();
                }
                return;
            }
            case 10: {
                final MediaAdapter adapter = (MediaAdapter) target;
                PlaybackSession session = (PlaybackSession) adapter.delegate;
                final MediaAdapter controller = (MediaAdapter) adapter.target;
                // The current session, if any, is stopped first and then the delegate is cleared,
                // so it cannot be stopped twice.
                if (session != null) {
                    controller.stopPlayback(session);
                }
                adapter.delegate = null;
                ((PlayerHandler) controller.target).removeCallbacksAndMessages(null);
                ((ExecutorService) controller.delegate).shutdownNow();
                return;
            }
            case 11: {
                ((Job) target).finish();
                return;
            }
            case 12: {
                AudioService service = (AudioService) target;
                // The notification with id 1124 is posted again only while u is set.
                if (service.u) {
                    NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(1124, service.g());
                }
                return;
            }
            case 13: {
                PlayerHost host = (PlayerHost) target;
                Player player = host.player;
                // Checked first so stop is only called on an active player.
                if (player.isActive()) {
                    player.stop();
                }
                return;
            }
            case 14: {
                ((io.flutter.plugin.platform.o_2) target).e(false);
                return;
            }
            case 15: {
                Countdown countdown = (Countdown) target;
                synchronized (countdown.lock) {
                    // Once cancelled, further ticks leave remaining unchanged.
                    if (countdown.cancelled) return;
                    final long remaining = --countdown.remaining;
                    // Hitting exactly zero completes; going below zero records an error instead.
                    // For example, 1 becomes 0 and completes, and a later tick takes it to -1 and
                    // stores an IllegalStateException.
                    if (remaining <= 0) {
                        if (remaining < 0) {
                            countdown.error = new IllegalStateException();
                        } else {
                            countdown.complete();
                        }
                    }
                }
                return;
            }
            case 16: {
                ActionQueue queue = (ActionQueue) target;
                for (; ; ) {
                    ArrayList<QueuedAction> pending = queue.pendingActions;
                    // Stops when the queue is empty or an action is current, so an action that
                    // sets current halts the loop.
                    if (pending.isEmpty() || queue.current != null) return;
                    pending.get(0).action.run();
                    // Removed only after it runs, so the running action is still at the head of
                    // the list.
                    pending.remove(0);
                }
            }
            case 17: {
                ((HandlerThread) target).quit();
                return;
            }
            case 18: {
                ConnectivityWatcher watcher = (ConnectivityWatcher) target;
                ConnectivityManager manager = watcher.connectivity.manager;
                // Emits the type of the currently active network, derived from its capabilities,
                // to the event sink.
                watcher.eventSink.send(NetworkTypes.fromCapabilities(manager.getNetworkCapabilities(manager.getActiveNetwork())));
                return;
            }
            case 19: {
                ((ViewUpdater) target).update();
                return;
            }
            case 20: {
                ((EventTarget) target).getClass();
                return;
            }
            case 21: {
                final PendingCounter counter = (PendingCounter) target;
                // Counts down the outstanding items; for example 1 becomes 0 and calls onFinished
                // once.
                int remaining = --counter.pendingCount;
                if (remaining <= 0) {
                    if (remaining < 0) {
                        // An extra decrement, such as 0 to -1, throws with the negative count as
                        // its message.
                        throw new IllegalStateException(String.valueOf(counter.pendingCount));
                    }

                    counter.listener.onFinished();
                }
                return;
            }
            default: {
                final LoaderHolder holder = (LoaderHolder) target;
                holder.loader.flutterJni.prefetchDefaultFontManager();
                return;
            }
        }
    }
}
