/*
 * Guava Predicate that tests for null. Kind 0 accepts map entries whose key is non-null. Any other
 * kind accepts any non-null String; an argument that is not a String throws ClassCastException.
 */
package app.guava.filters;

import com.google.common.base.Predicate;

import java.util.Map;

public final class NotNullPredicate implements Predicate {
    public final int kind;

    public NotNullPredicate(int i) {
        this.kind = i;
    }

    @Override // com.google.common.base.Predicate
    public final boolean apply(Object obj) {
        switch (this.kind) {
            case 0:
                return ((Map.Entry) obj).getKey() != null;
            default:
                return ((String) obj) != null;
        }
    }
}
