/* Answers a failed call on the main thread with an error, or with the stale error once its token is stale. */
package dispatch;

import C3.n_2;

import app.dlna.SessionToken;
import reply.ErrorReply;

public final class FailureDispatch implements Runnable {
    public final n_2 result;
    public final int kind;
    public final SessionToken token;

    public FailureDispatch(n_2 result, int kind, SessionToken token) {
        this.result = result;
        this.kind = kind;
        this.token = token;
    }

    @Override
    public void run() {
        if (token.isCurrent()) result.a("cast_failed", "投屏操作失败", null);
        else new ErrorReply(result, 1).run();
    }
}
