/*
 * Makes daemon threads, which never keep the JVM alive on their own, and picks the thread name by
 * kind: 0 gives the deadline name and any other value gives the cancel name.
 */
package app.dlna;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {

    public final int kind;

    public DaemonThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable r) {
        switch (kind) {
            case 0:
                {
                    Thread t = new Thread(r, "pb-casting-http-deadline");
                    t.setDaemon(true);
                    return t;
                }
            default:
                {
                    Thread t = new Thread(r, "pb-casting-http-cancel");
                    t.setDaemon(true);
                    return t;
                }
        }
    }
}
