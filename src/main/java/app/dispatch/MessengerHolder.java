/*
 * Wraps a Messenger for channel setup, paired with one codec that is shared by every holder and
 * built lazily by a ValueFactory.
 */
package app.dispatch;

import factories.ValueFactory;
import lazy.LazyValue;
import messaging.Messenger;

public final class MessengerHolder {
    public final Messenger messenger;

    public MessengerHolder(Messenger binaryMessenger) {
        messenger = binaryMessenger;
    }

    // Codec shared by all holders, created on first use.
    public static final LazyValue codec = new LazyValue(new ValueFactory(1));

}
