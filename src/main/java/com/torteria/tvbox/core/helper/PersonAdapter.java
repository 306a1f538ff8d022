/*
 * Feeds a RecyclerView with person rows, each showing an image and a name, with list changes
 * diffed by DiffItemCallback. Each row is a PersonViewHolder that binds the model, forwards clicks
 * to the adapter's listener, and in TV mode scales the row on focus. When a row is recycled, its
 * pending Picasso image request is cancelled.
 */
package com.torteria.tvbox.core.helper;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.vod.CoreVodItemDetails;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.PersonDataModel;
import com.squareup.picasso.Picasso;

import util.support.ViewInflater;

import java.util.Iterator;
import java.util.List;

import mv.medianet.app.androidtv.R;

public class PersonAdapter extends ListAdapter<PersonDataModel, RecyclerView.ViewHolder> {

	public final boolean animateFocus = true;

	public CoreVodItemDetails listener;

	public final int placeholderResId = R.drawable.png_actor_placeholder;
	public ImageView.ScaleType placeholderScaleType = ImageView.ScaleType.CENTER_CROP;

	/**
	 * Read in the PersonViewHolder constructor, so a change affects only holders created
	 * afterwards; -1 or 0 keeps the layout's own size.
	 */
	public int maxImageSize = -1;

	public PersonAdapter() {
		super(new DiffItemCallback<>());
	}
	
	public interface OnPersonListener {
		void onPersonClick(PersonDataModel person);
	}

	@Override
	public final long getItemId(int position) {
		// Item ids come from the model's id field.
		return getItem(position).id;
	}
	
	@Override
	public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		((PersonViewHolder)holder).bindPerson(getItem(position));
	}

	@Override
	public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
		// With empty payloads, super performs a full rebind through the two-argument overload.
		// Otherwise each payload must be a PersonDataModel; they are bound in order, so the last
		// one decides what the row shows.
		if (payloads.isEmpty()) {
			super.onBindViewHolder(holder, position, payloads);
		} else {
			PersonViewHolder personViewHolder = (PersonViewHolder)holder;

			Iterator<PersonDataModel> i = payloads.iterator();

			while (i.hasNext()) {
				personViewHolder.bindPerson(i.next());
			}
		}
	}

	@NonNull
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new PersonViewHolder(ViewInflater.inflateLayout(parent, R.layout.adapter_item_person, parent, false));
	}

	/**
	 * Cancelling stops an image load started for the old person from landing in the reused view.
	 */
	@Override
	public final void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
		((PersonViewHolder)holder).recycle();
	}

	public class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
		
		public final static int NO_POSITION = 0;

		public PersonDataModel person;
		
		public final ImageView image;
		public final TextView fullName;
		
		public PersonViewHolder(View itemView) {
			super(itemView);
			
			this.image = itemView.findViewById(R.id.personImage);
			this.fullName = itemView.findViewById(R.id.personFullName);
			
			// Sets width and height both to maxImageSize, so the image becomes a square of that
			// size.
			if (image != null) {
				image.setClipToOutline(true);
				if (maxImageSize > 0) {
					ViewGroup.LayoutParams params = image.getLayoutParams();
					params.width = params.height = maxImageSize;
					image.setLayoutParams(params);
				}
			}
			
			itemView.setOnClickListener(this);
			itemView.setOnFocusChangeListener(this);
		}

		/**
		 * A non-empty role is loaded as the image with crop scaling; otherwise the placeholder
		 * drawable is shown on a transparent background with placeholderScaleType. The image view
		 * must exist here, although the constructor allows it to be null.
		 */
		public void bindPerson(PersonDataModel person) {
			ImageView image = this.image;
			
			this.person = person;
			
			if (!TextUtils.isEmpty(person.role)) {
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				UiUtils.loadChannelLogo(this.person.role, image);
			} else {
				image.setImageResource(placeholderResId);
				image.setBackgroundColor(Color.TRANSPARENT);
				image.setScaleType(placeholderScaleType);
			}
			
			fullName.setText(this.person.name);
		}

		public final void recycle() {
			Picasso.get().cancelRequest(image);
		}

		@Override
		public final void onClick(View v) {
			// The listener is typed as CoreVodItemDetails but must also implement
			// OnPersonListener, or the cast throws on click. Clicks are ignored while no listener
			// is set.
			CoreVodItemDetails listener = PersonAdapter.this.listener;
			
			if (listener != null)
				((OnPersonListener)listener).onPersonClick(person);
		}

		@Override
		public final void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus starts the scale-out animation and losing it starts the scale-in one.
			// clearAnimation first stops any animation still running from the previous change.
			if (CoreUtils.isTvMode() && animateFocus) {
				View view = this.itemView;
		
				view.clearAnimation();
				view.setAnimation(hasFocus ? UiUtils.createScaleOutAnimation(CoreApplication.instance.appContext) : UiUtils.createScaleInAnimation(CoreApplication.instance.appContext));
			}
		}

	}
}
