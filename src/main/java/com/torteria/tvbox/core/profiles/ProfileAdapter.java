/*
 * Binds profile models to grid items and forwards item clicks to whichever selection fragment is
 * set in the fragment field; while none is set, clicks are ignored. ListAdapter keeps the list, so
 * each submitted list is diffed with DiffItemCallback and only changed items are rebound.
 */
package com.torteria.tvbox.core.profiles;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.ProfileDataModel;
import com.squareup.picasso.Picasso;

import util.support.ViewInflater;

import mv.medianet.app.androidtv.R;

public class ProfileAdapter
	extends ListAdapter<ProfileDataModel, ProfileAdapter.ProfileViewHolder> // like RecyclerView.Adapter
{
	public interface ProfileClicked
	{
		void onProfileClicked(ProfileDataModel profile);
	}

	public class ProfileViewHolder
		extends RecyclerView.ViewHolder
		implements View.OnClickListener
	{
		public static final int VIEW_TYPE = 0;

		public ImageView imageView = null;
		public TextView nameView = null;
		@Nullable
		public ImageView editButton = null;
		public ProfileDataModel model = null;

		public ProfileViewHolder(@NonNull View viewInflated)
		{
			super(viewInflated);

			imageView = viewInflated.findViewById(R.id.profileItemImage);
			nameView = viewInflated.findViewById(R.id.profileItemName);
			editButton = viewInflated.findViewById(R.id.profileItemEdit);
			viewInflated.setOnClickListener(this);
		}

		/**
		 * model is the profile last bound to this holder.
		 */
		@Override
		public final void onClick(View view)
		{
			if (fragment != null)
				fragment.onProfileClicked(model);
		}
	}

	public final boolean showEditButton;

	@Nullable
	public BaseProfileSelectionFragment fragment;

	/**
	 * Decides, for the adapter's whole lifetime, whether items other than the create-new entry
	 * show their edit button.
	 */
	public ProfileAdapter(boolean showEditButton)
	{
		super(new DiffItemCallback<>());
		this.showEditButton = showEditButton;
	}

	/**
	 * The create-new entry is recognized only by its name equalling the localized
	 * profile_create_new string. It gets the add icon instead of an avatar and never shows the
	 * edit button. profileName must not be null, since equals is called on it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final void onBindViewHolder(@NonNull ProfileViewHolder viewHolder, int position)
	{
		ProfileDataModel model = getItem(position);
		ImageView imageView = viewHolder.imageView;
		TextView nameView = viewHolder.nameView;
		viewHolder.model = model;

		if (!TextUtils.isEmpty(model.profileName))
			nameView.setText(model.profileName);

		String newProfileName = nameView.getResources().getString(R.string.profile_create_new);
		boolean isCreateNewItem = model.profileName.equals(newProfileName);

		if (viewHolder.editButton != null)
			viewHolder.editButton.setVisibility(this.showEditButton && !isCreateNewItem ? View.VISIBLE : View.GONE);

		if (isCreateNewItem)
			imageView.setImageResource(R.drawable.ref_icon_add_profile);
		else
		{
			// avatar must not be null; an empty url clears the image the recycled view already
			// shows.
			String avatarUrl = model.avatar.url;
			if (!TextUtils.isEmpty(avatarUrl))
				UiUtils.loadPersonImage(avatarUrl, imageView);
			else
			{
				Picasso.get().cancelRequest(imageView);
				imageView.setImageDrawable(null);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	@NonNull
	public final ProfileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// Every item uses the same layout, so viewType is ignored.
		return new ProfileViewHolder(ViewInflater.inflateLayout(parent, R.layout.ref_layout_item_profile, parent, false));
	}

	// RECYCLING
	@Override
	public final void onViewRecycled(@NonNull ProfileViewHolder viewHolder)
	{
		// Cancels a pending avatar load so it cannot land in the view after the view is reused for
		// another profile.
		Picasso.get().cancelRequest(((ProfileViewHolder)viewHolder).imageView);
	}
}
