/*
 * Makes the value a LazyValue holds, picked by kind; kind 1 (the only one) makes the message Codec.
 */
package factories;

import messaging.Codec;

public final class ValueFactory {
    public final int kind;

    public ValueFactory(int kind) {
        this.kind = kind;
    }

    public Object create() {
        return new Codec();
    }
}
