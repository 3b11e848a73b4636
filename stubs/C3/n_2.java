/*
 * Stand-in for the Flutter engine's method result: success, error or not implemented, each
 * encoded and handed back once to the caller as a list ["ok", value], ["error", code, message,
 * details] or an empty reply.
 */
package C3;

import java.nio.ByteBuffer;
import java.util.Arrays;

import messaging.Codec;
import messaging.Messenger;

public final class n_2 implements D3.p_2 {
    public final Messenger.Reply reply;
    public final Codec codec;

    public n_2(Messenger.Reply reply, Codec codec) {
        this.reply = reply;
        this.codec = codec;
    }

    public void b(Object value) {
        reply.reply(codec.encode(Arrays.asList("ok", value)));
    }

    public void a(String code, String message, Object details) {
        reply.reply(codec.encode(Arrays.asList("error", code, message, details)));
    }

    public void c() {
        reply.reply(null);
    }
}
