package com.torteria.tvbox.core.widgets;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.models.DiffItemCallback;

import java.util.List;

/**
 * Forwards each submitted list's size to the attached grid so it can recompute its layout; nothing
 * is forwarded while verticalGrid is null.
 */
public abstract class ObservableListAdapter<T, VH extends RecyclerView.ViewHolder> extends ListAdapter<T, VH> {

    // this reference is an instance of VerticallyCenteredGrid
    public VerticallyCenteredGrid verticalGrid = null;

    public ObservableListAdapter(DiffItemCallback diffCallback) {
        super(diffCallback);
    }

    @Override
    public final void onCurrentListChanged(List<T> previousList, List<T> list) {
        if (verticalGrid != null) {
            verticalGrid.rowCount = list.size();
            // The grid's row count is reset even for an empty list, but updateLayout only
            // fires when there is at least one item.
            if (!list.isEmpty())
                verticalGrid.updateLayout(list.size());
        }
    }
}
