/*
 * Holds a value that its factory makes once, on the first value() call; later calls, from any
 * thread, get the same value.
 */
package lazy;

import factories.ValueFactory;

public final class LazyValue {
    private ValueFactory factory;
    private volatile Object value;

    public LazyValue(ValueFactory factory) {
        this.factory = factory;
    }

    public Object value() {
        Object v = value;
        if (v == null) {
            synchronized (this) {
                v = value;
                if (v == null) {
                    v = factory.create();
                    value = v;
                    factory = null;
                }
            }
        }
        return v;
    }
}
