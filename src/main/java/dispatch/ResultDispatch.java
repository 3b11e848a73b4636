/* Delivers a call's result map on the main thread while its token is current, else the stale error. */
package dispatch;

import C3.n_2;

import java.util.Map;

import app.dlna.SessionToken;
import reply.ErrorReply;

public final class ResultDispatch implements Runnable {
    public final SessionToken token;
    public final n_2 result;
    public final Map map;
    public final int kind;

    public ResultDispatch(SessionToken token, n_2 result, Map map, int kind) {
        this.token = token;
        this.result = result;
        this.map = map;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (token.isCurrent()) result.b(map);
        else new ErrorReply(result, 1).run();
    }
}
