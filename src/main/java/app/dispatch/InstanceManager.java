/*
 * Keeps the host's instances by id for the other side of the channel: weak references with their
 * ids, and copies kept per id. Its cleanup (a kind-0 TaskDispatcher) drops the ids of collected
 * instances and asks the other side to drop them too, every delayMillis until released.
 */
package app.dispatch;

import android.os.Handler;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import support.ApiHolder;

public final class InstanceManager {
    public boolean released;
    public final ReferenceQueue<Object> queue = new ReferenceQueue<>();
    public final Map<WeakReference<Object>, Long> refIds = new HashMap<>();
    public final Map<Long, WeakReference<Object>> idToRef = new HashMap<>();
    public final Map<Long, Object> idToCopy = new HashMap<>();
    public final ApiHolder binding;
    public final Handler handler;
    public final Runnable cleanup = new TaskDispatcher(0, this);
    public final long delayMillis;

    public InstanceManager(ApiHolder binding, Handler handler, long delayMillis) {
        this.binding = binding;
        this.handler = handler;
        this.delayMillis = delayMillis;
    }
}
