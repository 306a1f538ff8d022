/*
 * Tests whether an EPG entry has started by a given moment. The check is inclusive, so an entry
 * starting exactly at timestamp passes.
 */
package app.player.callbacks;

import com.torteria.tvbox.models.EpgDataModel;

import java.util.function.Predicate;

public final class EpgBeforeTimePredicate implements Predicate {

    public final long timestamp;

    public EpgBeforeTimePredicate(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean test(Object epgItem) {
        return ((EpgDataModel)epgItem).startTime <= timestamp;
    }
}
