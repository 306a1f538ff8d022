/*
 * Stand-in for androidx.room:room-rxjava3, which is not served: only the member the app calls
 * (NotificationQueryCallable throws it when a single-row query finds no row).
 */
package androidx.room.rxjava3;

/**
 * Thrown when a query expected to return one row returns none; the message names the query.
 */
public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
