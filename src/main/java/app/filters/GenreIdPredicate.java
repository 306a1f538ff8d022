/*
 * A java.util.function.Predicate whose kind picks both the expected element type and the test.
 * Kind 0 tests for a profile id equal to a fixed value, kind 1 for a playable item with no group,
 * and kind 2 for a track marked selected. Any other kind tests for a genre id equal to a fixed
 * value.
 */
package app.filters;

import com.torteria.tvbox.models.GenreDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.function.Predicate;

public final class GenreIdPredicate implements Predicate {
    public final int kind;

    public GenreIdPredicate(int i) {
        this.kind = i;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                return ((ProfileDataModel) obj).id == 1047261;
            case 1:
                return ((PlayableItemDataModel) obj).group == null;
            case 2:
                return ((TrackDataModel) obj).selected;
            default:
                return ((GenreDataModel) obj).id == 65535L;
        }
    }
}
