/*
 * Stand-in for the Flutter engine's event channel: a "listen" message to its name hands the stream
 * handler a sink that sends each event to the same name, and "cancel" ends the stream.
 */
package android.support.v4.media.session;

import D3.i_2;
import messaging.Codec;
import messaging.Messenger;

public final class t_2 {
    public final Messenger messenger;
    public final String name;
    public final Codec codec = new Codec();

    public t_2(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the stream handler for this channel's name, or clears it with null. */
    public void f0(i_2 handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            if ("listen".equals(codec.decode(message))) {
                handler.j(event -> messenger.send(name, codec.encode(event), null));
            } else {
                handler.B();
            }
            reply.reply(null);
        });
    }
}
