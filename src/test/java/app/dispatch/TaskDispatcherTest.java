/* Runs each TaskDispatcher kind (but the casting ones, 7 to 10) on its target and checks the
 * effect its case is there for. */
package app.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import androidx.lifecycle.Lifecycle.Event;
import androidx.lifecycle.ProcessLifecycleOwner;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Each test builds a TaskDispatcher from a kind number and a target through run. It runs it once
 * on the calling thread, then checks the target fields that kind should change. Tests are grouped
 * as instance cleanup, posting and lifecycle, counting, running deferred work, and kinds that use
 * Android services. Several targets are run more than once to reach both sides of a threshold or a
 * repeated-call error. A target of the wrong type surfaces as ClassCastException and a null target
 * as NullPointerException.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {

    /**
     * Runs synchronously, so any exception from the kind reaches the caller, where assertThrows
     * can catch it.
     */
    static void run(int kind, Object target) { new TaskDispatcher(kind, target).run(); }

    @Test
    public void kind0DropsCollectedIdsAndTellsTheOtherSide() {
        // The messenger records each send as channel, message and reply without delivering it, and
        // ignores setMessageHandler.
        List<Object[]> sent = new ArrayList<>();
        messaging.Messenger m = new messaging.Messenger() {
            public void send(String c, java.nio.ByteBuffer msg, Reply r) { sent.add(new Object[] {c, msg, r}); }
            public void setMessageHandler(String c, Handler h) { }
        };
        Handler handler = new Handler(Looper.getMainLooper());
        InstanceManager im = new InstanceManager(new support.ApiHolder(new MessengerHolder(m)), handler, 1000);
        // The reference is registered on im.queue and mapped both ways to id 7. A copy is stored
        // under 7 and an unrelated copy under 8, so the test can tell that cleanup drops only the
        // enqueued id.
        WeakReference<Object> ref = new WeakReference<>(new Object(), im.queue);
        im.refIds.put(ref, 7L);
        im.idToRef.put(7L, ref);
        im.idToCopy.put(7L, "copy");
        im.idToCopy.put(8L, "kept");
        // enqueue queues the reference at once, without waiting for garbage collection.
        ref.enqueue();
        new WeakReference<>(new Object(), im.queue).enqueue(); // no id: nothing sent
        // One pass sends exactly one removeStrongReference message whose payload decodes to [7],
        // then clears both id maps while keeping id 8's copy.
        im.cleanup.run();
        assertEquals(1, sent.size());
        assertTrue(((String) sent.get(0)[0]).endsWith("PigeonInternalInstanceManager.removeStrongReference"));
        assertEquals(List.of(7L), new messaging.Codec().decode((java.nio.ByteBuffer) sent.get(0)[1]));
        assertTrue(im.refIds.isEmpty() && im.idToRef.isEmpty());
        assertEquals(java.util.Map.of(8L, "kept"), im.idToCopy);
        // After a pass the cleanup reposts itself on the handler; once released is set, a pass
        // must not repost.
        assertTrue(handler.hasCallbacks(im.cleanup));
        // Removing the pending callback first means the later hasCallbacks check reflects only the
        // second run.
        handler.removeCallbacks(im.cleanup);
        im.released = true;
        im.cleanup.run();
        assertFalse(handler.hasCallbacks(im.cleanup));
    }

    @Test
    public void kind1PostsWorkAndKind2PausesBeforeStop() {
        List<Runnable> posted = new ArrayList<>();
        int[] done = {0};
        // Kind 1 only hands the work to the queue's post function; nothing runs until the posted
        // Runnable is run by hand.
        run(1, new scheduling.Scheduler(new queue.TaskQueue(posted::add), () -> done[0]++));
        assertEquals(0, done[0]);
        posted.get(0).run();
        assertEquals(1, done[0]);

        ProcessLifecycleOwner owner = new ProcessLifecycleOwner();
        // With startedCounter 1, kind 2 dispatches only ON_PAUSE. With started 0 and resumed 1 it
        // then adds ON_STOP and sets stopSent. The same counters on a fresh owner dispatch
        // nothing, so the outcome depends on what earlier runs already sent.
        owner.startedCounter = 1;
        run(2, owner);
        assertEquals(List.of(Event.ON_PAUSE), owner.registry.events);
        owner.startedCounter = 0;
        owner.resumedCounter = 1;
        run(2, owner);
        assertEquals(List.of(Event.ON_PAUSE, Event.ON_STOP), owner.registry.events);
        assertTrue(owner.stopSent);
        ProcessLifecycleOwner resumed = new ProcessLifecycleOwner();
        resumed.resumedCounter = 1;
        run(2, resumed);
        assertTrue(resumed.registry.events.isEmpty());
    }

    @Test
    public void countingKinds() {
        // With a countdown of 1, the first run completes it with no error. A second run drives
        // remaining to -1 and records an IllegalStateException instead of throwing. Once cancelled
        // is set, a further run leaves remaining at -1.
        sync.Countdown cd = new sync.Countdown(1);
        run(15, cd);
        assertTrue(cd.completed);
        assertNull(cd.error);
        run(15, cd);
        assertEquals(-1, cd.remaining);
        assertTrue(cd.error instanceof IllegalStateException);
        cd.cancelled = true;
        run(15, cd);
        assertEquals(-1, cd.remaining);

        int[] finished = {0};
        // The finish callback fires only when the second of two decrements reaches zero. A third
        // run throws IllegalStateException with the new count, -1, as its message.
        tracking.PendingCounter pc = new tracking.PendingCounter(2, () -> finished[0]++);
        run(21, pc);
        assertEquals(0, finished[0]);
        run(21, pc);
        assertEquals(1, finished[0]);
        assertEquals("-1", assertThrows(IllegalStateException.class, () -> run(21, pc)).getMessage());

        playback.Monitor mon = new playback.Monitor(new playback.Controller());
        // Kind 6 sets forceRefresh only once elapsed reaches 300000, then resets elapsed to 0;
        // 299999 is one below that threshold.
        mon.elapsed = 299999;
        run(6, mon);
        assertFalse(mon.state.controller.forceRefresh);
        mon.elapsed = 300000;
        run(6, mon);
        assertTrue(mon.state.controller.forceRefresh);
        assertEquals(0, mon.elapsed);
    }

    @Test
    public void runningKinds() {
        ui.DeferredRunner dr = new ui.DeferredRunner();
        // If the pending action throws, pending stays set; after a normal run it is cleared.
        dr.pending = () -> { throw new RuntimeException(); };
        assertThrows(RuntimeException.class, () -> run(5, dr));
        assertNotNull(dr.pending);
        int[] ran = {0};
        dr.pending = () -> ran[0]++;
        run(5, dr);
        assertEquals(1, ran[0]);
        assertNull(dr.pending);

        queueing.ActionQueue q = new queueing.ActionQueue();
        List<Object> heads = new ArrayList<>();
        // The stopper sets current to the head while it runs, and that head is the stopper itself,
        // so each action stays at the head while running. Draining stops once current is set,
        // removes the stopper and leaves only the third action.
        queued.QueuedAction stopper = new queued.QueuedAction(() -> q.current = q.pendingActions.get(0));
        q.pendingActions.add(new queued.QueuedAction(() -> heads.add(q.pendingActions.get(0))));
        q.pendingActions.add(stopper);
        q.pendingActions.add(new queued.QueuedAction(() -> fail()));
        run(16, q);
        assertEquals(1, heads.size());
        assertEquals(1, q.pendingActions.size());
        assertSame(stopper, q.current);

        analytics.EventCollector ec = new analytics.EventCollector();
        List<Integer> got = new ArrayList<>();
        // A single expected value means kind 3 reports once to the one listener, then marks the
        // list released and empties it.
        ec.listeners.list.add((t, id, call) -> got.add(id * 10 + call.kind));
        run(3, ec);
        assertEquals(List.of(10280), got);
        assertTrue(ec.listeners.released && ec.listeners.list.isEmpty());

        common.Player p = new common.Player();
        p.active = true;
        // Kind 13 reaches the player through its host and clears active.
        run(13, new common.PlayerHost(p));
        assertFalse(p.active);
        jobs.Job job = new jobs.Job();
        run(11, job);
        assertTrue(job.finished);
        views.ViewUpdater vu = new views.ViewUpdater();
        run(19, vu);
        assertEquals(1, vu.updates);
        io.flutter.plugin.platform.o_2 po = new io.flutter.plugin.platform.o_2();
        run(14, po);
        assertEquals(Boolean.FALSE, po.flag);
        // For kind 20 on an EventTarget only the absence of an exception is checked; a null target
        // throws NullPointerException.
        run(20, new events.EventTarget());
        assertThrows(NullPointerException.class, () -> run(20, null));
        // A target of the wrong type fails with ClassCastException rather than being ignored.
        assertThrows(ClassCastException.class, () -> run(19, job));
        // Kinds 22 and -1 both prefetch the font manager on the JNI object; a fresh JNI object per
        // kind keeps the two checks apart.
        for (int kind : new int[] {22, -1}) {
            io.flutter.embedding.engine.FlutterJNI jni = new io.flutter.embedding.engine.FlutterJNI();
            run(kind, new support.LoaderHolder(new engine.EngineLoader(jni)));
            assertTrue(jni.fontManagerPrefetched);
        }
    }

    @Test
    public void androidKinds() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The active network reports Wi-Fi and VPN, and kind 18 must send one event listing both,
        // in the order wifi then vpn.
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        connectivity.ConnectivityWatcher w = new connectivity.ConnectivityWatcher(cm);
        List<Object> events = new ArrayList<>();
        w.eventSink = events::add;
        run(18, w);
        assertEquals(List.of(List.of("wifi", "vpn")), events);

        com.ryanheise.audioservice.AudioService svc =
                Robolectric.setupService(com.ryanheise.audioservice.AudioService.class);
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        // Kind 12 shows notification 1124 only after svc.u is set.
        run(12, svc);
        assertNull(shadowOf(nm).getNotification(1124));
        svc.u = true;
        run(12, svc);
        assertNotNull(shadowOf(nm).getNotification(1124));

        HandlerThread ht = new HandlerThread("t");
        ht.start();
        // Kind 17 must end the thread; the join timeout keeps a failure from hanging the test.
        run(17, ht);
        ht.join(5000);
        assertFalse(ht.isAlive());
        // Passing here only means kind 4 did not throw for a set-up activity.
        run(4, Robolectric.setupActivity(ui.HostActivity.class));
    }
}
