/*
 * Accepts an id string only when it is absent from the given set; pruneDevices passes it to
 * removeIf to drop records that no key references anymore.
 */
package app.dlna;

import java.util.HashSet;
import java.util.function.Predicate;

public final class ExcludedIdFilter implements Predicate {

    public final HashSet excluded;

    public ExcludedIdFilter(HashSet excluded) {
        this.excluded = excluded;
    }

    @Override
    public final boolean test(Object value) {
        return !this.excluded.contains(value);
    }
}
