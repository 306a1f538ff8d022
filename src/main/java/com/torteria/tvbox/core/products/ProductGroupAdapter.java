/*
 * A list adapter for product groups, built on ObservableListAdapter with DiffItemCallback, that
 * shows only each group's name. Each holder records the group it shows in boundGroup. On a partial
 * rebind, each payload is treated as the replacement group. setSelectedState marks a selected row
 * by making its name bold.
 */
package com.torteria.tvbox.core.products;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.widgets.ObservableListAdapter;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.ProductGroupDataModel;

import util.support.ViewInflater;

import java.util.List;

import mv.medianet.app.androidtv.R;

public class ProductGroupAdapter extends ObservableListAdapter<ProductGroupDataModel, ProductGroupAdapter.ProductGroupViewHolder> {

    /**
     * Constructs default instance.
     */
    public ProductGroupAdapter() {
        super(new DiffItemCallback<>());
    }

    @Override
    public final long getItemId(int position)
    {
        // The group id serves as the stable item id.
        return getItem(position).id;
    }

    @NonNull
    @Override
    public final ProductGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductGroupViewHolder(ViewInflater.inflateLayout(parent, R.layout.ref_layout_adapter_item_product_group, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull ProductGroupViewHolder holder, int position)
    {
        final ProductGroupDataModel item = getItem(position);

        holder.boundGroup = item;

        final TextView nameView = holder.nameView;
        if (nameView != null)
            nameView.setText(item.name);
    }

    @Override
    public final void onBindViewHolder(@NonNull ProductGroupViewHolder holder, int position, @NonNull List<Object> payloads)
    {
        // With no payloads this is a full bind from the current list.
        if (payloads.isEmpty())
        {
            final ProductGroupDataModel item = getItem(position);
            holder.boundGroup = item;
            final TextView nameView = holder.nameView;
            if (nameView != null)
                nameView.setText(item.name);
        }
        else
        {
            // Each payload carries an updated group model
            final TextView nameView = holder.nameView;
            // Payloads are applied in order, so both boundGroup and the name end up holding the
            // last one.
            for (Object attribute : payloads)
            {
                final ProductGroupDataModel item = holder.boundGroup = (ProductGroupDataModel) attribute;
                if (nameView != null)
                    nameView.setText(item.name); // Assign new name to View
            }
        }
    }

    public class ProductGroupViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView nameView;
        /**
         * The group most recently bound to this row.
         */
        public ProductGroupDataModel boundGroup = null;

        public ProductGroupViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.productGroupName);
        }

        public final void setSelectedState(boolean selected)
        {
            itemView.setSelected(selected);

            final TextView nameView = this.nameView;
            if (nameView == null)
                return;

            // Bold is applied through the style argument. Returning to normal first builds a
            // non-bold typeface with Typeface.create, because passing NORMAL alone would keep a
            // typeface that is already bold.
            if (selected)
                nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
            else
                nameView.setTypeface(Typeface.create(nameView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
        }
    }
}
