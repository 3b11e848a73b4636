/* Answers a call on the main thread: kind 0 as not implemented, kind 1 as a stale call. */
package reply;

import C3.n_2;

public final class ErrorReply implements Runnable {
    public final n_2 result;
    public final int kind;

    public ErrorReply(n_2 result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) result.c();
        else result.a("stale", "投屏请求已过期", null);
    }
}
