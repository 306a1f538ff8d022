/*
 * A RecyclerView ListAdapter for product models, diffed with DiffItemCallback, whose holders show
 * an image, a name, an optional tint and a purchased icon. Of the four public flags,
 * isNotFocusable and isSmall are read only in the holder constructor, so they take effect only on
 * holders created after they are set. animateFocus is read on each focus change and
 * showPurchaseTint on each bind. Holders forward clicks to the fragment's onProductClicked when
 * fragment is set. On a partial rebind, each payload is treated as a replacement model.
 */
package com.torteria.tvbox.core.products;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.ProductBaseDataModel;
import com.torteria.tvbox.models.ProductDataModel;
import com.torteria.tvbox.models.ProductGroupDataModel;
import com.squareup.picasso.Picasso;

import util.support.ViewInflater;

import java.util.List;

import mv.medianet.app.androidtv.R;

public class ProductAdapter<T extends ProductBaseDataModel> extends ListAdapter<T, ProductAdapter<T>.ProductViewHolder> {


    /**
     * The receiver of row clicks; while it is null, clicks are ignored.
     */
    public CoreProductBaseFragment fragment = null;

    public boolean isNotFocusable = false;
    public boolean animateFocus = true;
    public boolean showPurchaseTint = false;
    public boolean isSmall = false;

    /**
     * Constructs default instance.
     */
    public ProductAdapter() {
        super(new DiffItemCallback<>());
    }

    @Override
    public final long getItemId(int position) {
        // Returns the model id, or Long.MIN_VALUE when getItem throws for this position, for
        // example after the list has shrunk.
        ProductBaseDataModel item;
        try {
            item = getItem(position);
        } catch (Exception e) {
            item = null;
        }

        return item == null ? Long.MIN_VALUE : item.id;
    }

    @NonNull
    @Override
    public final ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductViewHolder(ViewInflater.inflateLayout(parent, R.layout.adapter_item_product_group_items, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        ProductBaseDataModel item;
        try {
            item = getItem(position);
        } catch (Exception e) {
            item = null;
        }

        holder.bind(holder, item);
    }

    @Override
    public final void onBindViewHolder(@NonNull ProductViewHolder holder, int position, @NonNull  List<Object> payloads) {
        // With no payloads this is a full bind from the current list. Otherwise each payload is
        // bound in turn as a model, so the last one wins.
        if (payloads.isEmpty()) {
            ProductBaseDataModel item;
            try {
                item = getItem(position);
            } catch (Exception e) {
                item = null;
            }

            holder.bind(holder, item);
        } else {
            // Each payload carries an updated model to bind
            for ( Object attribute : payloads ) {
                holder.bind(holder, (ProductBaseDataModel) attribute);
            }
        }
    }

    @Override
    public final void onViewRecycled(@NonNull ProductViewHolder holder) {
        // A pending image load is cancelled so that a recycled holder does not later receive an
        // image meant for its previous row.
        Picasso.get().cancelRequest(holder.imageView);
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnClickListener {

        /**
         * The model bound most recently, which onClick passes on to the fragment.
         */
        public ProductBaseDataModel boundModel;

        public final ImageView imageView;
        public final TextView titleView;
        public final View tintView;
        public final ImageView purchasedIcon;

        public ProductViewHolder(View row) {
            super(row);
            imageView = (ImageView) row.findViewById(R.id.productGroupItemImage);
            titleView = (TextView) row.findViewById(R.id.productGroupItemTitle);
            tintView = row.findViewById(R.id.productGroupItemTint);
            purchasedIcon = (ImageView) row.findViewById(R.id.productGroupItemPurchasedUntilIcon);

            // Unfocusable rows get no click or focus listener at all, so neither onClick nor
            // onFocusChange ever runs for them.
            if (isNotFocusable) {
                row.setFocusable(false);
                row.setFocusableInTouchMode(false);
                row.setClickable(false);
            } else {
                row.setOnClickListener(this);
                row.setOnFocusChangeListener(this);
            }

            // Small rows take their width, height and title text size from the small dimension
            // resources; the text size is applied in raw pixels.
            if (isSmall) {
                final ViewGroup.LayoutParams layoutParams = row.getLayoutParams();
                final Resources resources = row.getResources();
                layoutParams.width = resources.getDimensionPixelOffset(R.dimen.product_group_items_root_width_small);
                layoutParams.height = resources.getDimensionPixelOffset(R.dimen.product_group_items_root_height_small);
                row.setLayoutParams(layoutParams);
                if (titleView != null)
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelOffset(R.dimen.product_group_items_title_text_size_small));
            }
        }
        /**
         * clearAnimation stops any running scale first. Selecting plays the scale-out animation
         * and unselecting plays the scale-in.
         */
        public final void setSelectedAnimated(boolean selected) {
            itemView.setSelected(selected);
            itemView.clearAnimation();
            itemView.startAnimation(selected ? UiUtils.createScaleOutAnimation(CoreApplication.instance.appContext) :
                    UiUtils.createScaleInAnimation(CoreApplication.instance.appContext));
        }

        public static final int DEFAULT_VALUE = 0;

        /**
         * Reads every view from the holder argument rather than from this, and callers always pass
         * the holder itself.
         */
        public void bind(ProductViewHolder holder, ProductBaseDataModel data) {
            ImageView iconImage = holder.purchasedIcon;

            holder.boundModel = data;
            final ImageView imageView = holder.imageView;
            if (imageView != null) {
                imageView.setClipToOutline(true);
                final String logoUrl = holder.boundModel.getImageUrl();
                // The fallback image depends on the model type: group models get the company
                // placeholder and all other models get the missing-logo icon.
                if (!TextUtils.isEmpty(logoUrl))
                    Picasso.get().load(logoUrl).into(imageView);
                else if (data instanceof ProductGroupDataModel)
                    imageView.setImageResource(R.drawable.tile_company_logo_placeholder);
                else
                    imageView.setImageResource(R.drawable.ic_missing_channel_logo);
            }

            if (holder.titleView != null) {
                holder.titleView.setText(holder.boundModel.name);
            }

            if (holder.tintView != null) {
                final ProductAdapter adapter = holder.getAdapter();
                // The tint follows the owning adapter's showPurchaseTint, which is read again on
                // every bind.
                holder.tintView.setVisibility(adapter.showPurchaseTint ? View.VISIBLE : View.GONE);
            }
            // The icon marks products that are already purchased
            if (iconImage != null) {
                if (holder.boundModel instanceof ProductDataModel) {
                    ProductDataModel model = (ProductDataModel) holder.boundModel;
                    // The icon is shown exactly when the purchase button state is NONE, the same
                    // state the content fragment describes as already purchased until a date.
                    iconImage.setVisibility(model.getPurchaseButton() != ProductDataModel.PurchaseButton.NONE ? View.GONE : View.VISIBLE);
                } else
                    iconImage.setVisibility(View.GONE);
            }
        }

        private ProductAdapter<T> getAdapter() {
            return ProductAdapter.this;
        }

        @Override
        public final void onFocusChange(View view, boolean newFocus) {
            // When animateFocus is false, focus changes do nothing, leaving the scaling to
            // setSelectedAnimated.
            if (!animateFocus)
                return;

            itemView.clearAnimation();
            itemView.startAnimation(newFocus ? UiUtils.createScaleOutAnimation(CoreApplication.instance.appContext) :
                    UiUtils.createScaleInAnimation(CoreApplication.instance.appContext));
        }

        @Override
        public final void onClick(View view) {
            if (fragment != null)
                fragment.onProductClicked(boundModel);
        }
    }

    public interface OnProductClickedListener<T> {
        void onProductClicked(T item);
    }
}
