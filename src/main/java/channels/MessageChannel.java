/*
 * A named channel over a Messenger: send encodes a message with the codec and, when a callback is
 * given, decodes the reply and hands it to the callback. taskQueue and kind are kept as given.
 */
package channels;

import callbacks.Callback;
import messaging.Codec;
import messaging.Messenger;

public final class MessageChannel {
    public final Messenger messenger;
    public final String name;
    public final Codec codec;
    public final Object taskQueue;
    public final int kind;

    public MessageChannel(Messenger messenger, String name, Codec codec, Object taskQueue, int kind) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.taskQueue = taskQueue;
        this.kind = kind;
    }

    public void send(Object message, Callback callback) {
        messenger.send(name, codec.encode(message),
                callback == null ? null : reply -> callback.reply(codec.decode(reply)));
    }
}
