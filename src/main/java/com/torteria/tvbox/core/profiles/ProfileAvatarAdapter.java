/*
 * Shows the selectable avatar images for a profile. When one is clicked, it copies that avatar
 * into the attached ProfileAvatarFragment's profile data and navigates away. Both onBindViewHolder
 * variants route through the static AvatarViewHolder.bind, which loads the image, sizes the item
 * for the adapter's avatarSize and applies the model's selected flag. Clicks do nothing while the
 * fragment field is null.
 */
package com.torteria.tvbox.core.profiles;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.AvatarDataModel;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.profile.shared.ProfileAvatarFragment;
import com.squareup.picasso.Picasso;

import util.support.ViewInflater;

import java.util.List;

import mv.medianet.app.androidtv.R;

public class ProfileAvatarAdapter
	extends ListAdapter<AvatarDataModel, ProfileAvatarAdapter.AvatarViewHolder>
{
	public enum AvatarSize
	{
		NORMAL,
		MEDIUM,
		SMALL
	}
	/**
	 * Read by bind to choose the item dimensions; MEDIUM and SMALL each use their own pair of
	 * dimension resources.
	 */
	@NonNull public final AvatarSize avatarSize = AvatarSize.NORMAL;

	@Nullable
	public ProfileAvatarFragment fragment;

	public class AvatarViewHolder
		extends RecyclerView.ViewHolder
		implements View.OnClickListener
	{
		public static final int VIEW_TYPE = 0;

		@Nullable
		public final View background;
		@NonNull
		public final ImageView imageView;
		@NonNull
		public AvatarDataModel model;

		public AvatarViewHolder(@NonNull View viewInflated)
		{
			super(viewInflated);

			this.background = viewInflated.findViewById(R.id.profileItemImageBackground);
			this.imageView = viewInflated.findViewById(R.id.profileItemImage);
			viewInflated.setOnClickListener(this);
		}

		/**
		 * Loads the image, or clears it for an empty url so a reused view never keeps an old
		 * avatar. For MEDIUM and SMALL, the optional background and the image are set to square
		 * sizes from the matching dimension resources before the selected state is applied. NORMAL
		 * keeps the layout's sizes.
		 */
		public static void bind(@NonNull AvatarViewHolder viewHolder, @NonNull AvatarDataModel model)
		{
			final View itemView = viewHolder.itemView;
			final ImageView imageView = viewHolder.imageView;
			viewHolder.model = model;

			//Load the avatar image, or clear it when there is no url
			if (!TextUtils.isEmpty(viewHolder.model.url))
				UiUtils.loadPersonImage(viewHolder.model.url, imageView);
			else
				imageView.setImageDrawable(null);

			if (viewHolder.getAdapter().avatarSize != AvatarSize.NORMAL)
			{
				int backgroundSize;
				int size;

				if (viewHolder.getAdapter().avatarSize == AvatarSize.MEDIUM)
				{
					backgroundSize = itemView.getResources().getDimensionPixelOffset(R.dimen.profile_item_image_background_size_medium);
					size = itemView.getResources().getDimensionPixelOffset(R.dimen.profile_item_image_size_medium);
				}
				else if (viewHolder.getAdapter().avatarSize == AvatarSize.SMALL)
				{
					backgroundSize = itemView.getResources().getDimensionPixelOffset(R.dimen.profile_item_image_background_size_small);
					size = itemView.getResources().getDimensionPixelOffset(R.dimen.profile_item_image_size_small);
				}
				else
				{
					itemView.setSelected(viewHolder.model.selected);

					return;
				}

				if (viewHolder.background != null)
				{
					ViewGroup.LayoutParams layoutParams = viewHolder.background.getLayoutParams();
					layoutParams.width = backgroundSize;
					layoutParams.height = backgroundSize;
					viewHolder.background.setLayoutParams(layoutParams);
				}

				if (imageView != null)
				{
					ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
					layoutParams.width = size;
					layoutParams.height = size;
					imageView.setLayoutParams(layoutParams);
				}
			}

			itemView.setSelected(viewHolder.model.selected);
		}

		private ProfileAvatarAdapter getAdapter()
		{
			return ProfileAvatarAdapter.this;
		}

		/**
		 * A copy of the bound model goes into the fragment's profile data before navigating. In TV
		 * mode, everything up to and including the existing tvProfileDetailsFragment is popped and
		 * the details screen is opened again, so the stack holds one details screen. Otherwise the
		 * avatar screen pops back to whatever opened it.
		 */
		@Override
		public final void onClick(View view)
		{
			if (fragment == null)
				return;

			fragment.profileData.avatar = new AvatarDataModel(model);
			if (CoreUtils.isTvMode())
			{
				NavOptions.Builder builder = new NavOptions.Builder();
				builder.setPopUpTo(R.id.tvProfileDetailsFragment, true, false);
				final NavOptions navOptions = builder.build();

				NavController controller = Navigation.findNavController(fragment.getView());
				ActionOnlyNavDirections navDirections = new ActionOnlyNavDirections(R.id.action_to_tv_profile_details_fragment);
				controller.navigate(navDirections.getActionId(), navDirections.getArguments(), navOptions);
			}
			else
			{
				Navigation.findNavController(fragment.getView()).popBackStack();
			}
		}
	}

	public ProfileAvatarAdapter()
	{
		super(new DiffItemCallback<>());
	}

	//ON BIND
	@Override
	public final void onBindViewHolder(@NonNull AvatarViewHolder viewHolder,
	                    int position)
	{
		AvatarDataModel model;
		// A position getItem cannot serve is bound with a fresh AvatarDataModel instead of
		// failing.
		try
		{
			model = getItem(position);
		}
		catch (Exception e)
		{
			model = new AvatarDataModel();
		}
		AvatarViewHolder.bind(viewHolder, model);
	}

	@Override
	public final void onBindViewHolder(@NonNull AvatarViewHolder viewHolder,
	                    int position,
	                    @NonNull List<Object> payloads)
	{
		// With no payloads this is a full bind. Otherwise each payload must be an AvatarDataModel
		// and is bound in turn, so the last one decides what the item shows.
		if (payloads.isEmpty())
		{
			AvatarDataModel model;
			try
			{
				model = getItem(position);
			}
			catch (Exception e)
			{
				model = new AvatarDataModel();
			}
			AvatarViewHolder.bind(viewHolder, model);
		}

		else
		{
			for (Object data : payloads)
				AvatarViewHolder.bind(viewHolder, (AvatarDataModel)data);
		}
	}

// CREATE
	@NonNull
	@Override
	public final AvatarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// The avatar layout must contain profileItemImage; profileItemImageBackground is optional.
		return new AvatarViewHolder(ViewInflater.inflateLayout(parent, R.layout.adapter_item_profile_avatar, parent, false));
	}

	// RECYCLING
	@Override
	public final void onViewRecycled(@NonNull AvatarViewHolder viewHolder)
	{
		// Cancels any pending load so it cannot draw into the view after reuse.
		Picasso.get().cancelRequest(((AvatarViewHolder)viewHolder).imageView);
	}
}
