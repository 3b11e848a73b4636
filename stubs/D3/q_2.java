/*
 * Stand-in for the Flutter engine's method channel: it decodes each message sent to its name as a
 * list [method, arguments] and hands it to the call handler with a result that replies.
 */
package D3;

import java.util.List;

import messaging.Codec;
import messaging.Messenger;

public final class q_2 {
    public final Messenger messenger;
    public final String name;
    public final Codec codec = new Codec();

    public q_2(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler for this channel's name, or clears it with null. */
    public void b(o_2 handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            List call = (List) codec.decode(message);
            handler.onMethodCall(new n_2((String) call.get(0), call.get(1)), new C3.n_2(reply, codec));
        });
    }
}
