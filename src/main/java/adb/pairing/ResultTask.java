/*
 * Runs on whatever thread it is posted to and does one of two jobs, chosen by mode. Mode 0
 * delivers a successful value through the plugin's result callback, guarded by the same disposed
 * and generation check as AdbRequestTask. Mode 1 passes false, the entry's b, an event id and the
 * key event's time to watcher.c. In mode 1 the sessionId field holds the event id.
 */
package adb.pairing;

import C3.n_2;

import android.view.KeyEvent;

import t3.u_2;
import t3.x_2;

/** 在主线程回传成功结果，或转发按键事件的任务。 */
public final class ResultTask implements Runnable {
    public final Object owner;
    public final long sessionId;
    public final Object callback;
    public final Object payload;
    public final int mode;

    public ResultTask(AdbPairingPlugin plugin, long sessionId, n_2 result, Object value) {
        mode = 0;
        owner = plugin;
        this.sessionId = sessionId;
        callback = result;
        payload = value;
    }

    public ResultTask(u_2 watcher, x_2 entry, long eventId, KeyEvent event) {
        mode = 1;
        owner = watcher;
        callback = entry;
        sessionId = eventId;
        payload = event;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
            AdbPairingPlugin plugin = (AdbPairingPlugin) owner;
            if (plugin.disposed || sessionId != plugin.generation) return;
            ((n_2) callback).b(payload);
            break;
            default:
            u_2 watcher = (u_2) owner;
            watcher.c(false, ((x_2) callback).b, sessionId, ((KeyEvent) payload).getEventTime());
            break;
        }
    }
}
