/*
 * The binary messenger between the host and the other side: sends an encoded message to a named
 * channel with an optional reply, and sets (or, with null, clears) the handler for a channel's
 * incoming messages.
 */
package messaging;

import java.nio.ByteBuffer;

public interface Messenger {

    /** Receives the encoded reply to one message, null when there is none. */
    interface Reply {
        void reply(ByteBuffer reply);
    }

    /** Handles one incoming encoded message and answers it through reply. */
    interface Handler {
        void onMessage(ByteBuffer message, Reply reply);
    }

    void send(String channel, ByteBuffer message, Reply reply);

    void setMessageHandler(String channel, Handler handler);
}
