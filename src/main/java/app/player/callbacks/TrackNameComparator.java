/*
 * Orders tracks by display label, ignoring case. Null models sort first, and models without a
 * track group come before those with one.
 */
package app.player.callbacks;

import android.content.Context;

import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.Comparator;

public final class TrackNameComparator implements Comparator {

    public final Context context;

    public TrackNameComparator(Context context) {
        this.context = context;
    }

    @Override
    public int compare(Object t1, Object t2) {
        TrackDataModel model1 = (TrackDataModel)t1;
        TrackDataModel model2 = (TrackDataModel)t2;

        if (model1 == null)
            return (model2 == null) ? 0 : -1;
        if (model2 == null)
            return 1;

        // Two tracks without a group compare equal, so the stable List.sort keeps their input
        // order.
        if (model2.trackGroup == null) {
            if (model1.trackGroup == null)
                return 0;
            else
                return 1;
        }
        if (model1.trackGroup == null)
            return -1;

        // compare display names
        return model1.getLabel(context).compareToIgnoreCase(model2.getLabel(context));
    }
}
