/*
 * Shows rows of playable items for one group and keeps an info panel in step with the focused
 * tile. onCreate starts a paging stream for groupId when it is non-empty, and onCreateView binds
 * the panel views after the base layout is inflated. onStart clears the panel and switches the
 * loading indicator on the adapter's item count. onResume handles launching for the "home" group:
 * it follows a deep link or restores the last channel, and it uses the shared isSessionActive flag
 * so this runs only while the session is not yet active. onItemFocused sends each focus change to
 * updateFocusedTile, which fills or clears the panel.
 */
package com.torteria.tvbox.core.smartrows;

import app.dispatch.ComponentDispatcher;

import app.paging.ui.PagingSourceFactory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.paging.Pager;
import androidx.paging.rxjava3.PagingRx;

import com.google.android.flexbox.FlexboxLayout;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.FlexboxController;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.VodItemDataModel;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;

import java.util.List;

import mv.medianet.app.androidtv.R;

/**
 * Core implementation of smart rows
 */
public abstract class CoreSmartrowsFragment extends BaseSmartrowsFragment
{
	/**
	 * Panel views for the focused tile. Each is set from findViewById, so any of them is null when
	 * the layout lacks that id, and every use checks for null.
	 */
	public TextView groupTag = null;
	public TextView focusedTileTitle = null;
	public FlexboxLayout focusedTileFlexBox = null;
	public View focusedTileImdbContainer = null;
	public TextView focusedTileImdbRating = null;
	public TextView focusedTileInfoLine = null;
	public TextView focusedTileAgeRating = null;
	public ImageView focusedTileProviderLogo = null;
	public TextView focusedTileDescription = null;

	/**
	 * When non-empty and useCustomAlignment is set, this text goes into groupTag instead of the
	 * title of the group at the selected row.
	 */
	public String groupTagText = null;


	public CoreSmartrowsFragment(int contentFragmentId)
	{
		super(contentFragmentId);
	}


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The base class inflates the root first, and all lookups below search inside it.
		View root = super.onCreateView(inflater, container, savedInstanceState);
		groupTag = root.findViewById(R.id.playableGroupTag);
		focusedTileTitle = root.findViewById(R.id.playableGroupFocusedTileTitle);
		focusedTileFlexBox = root.findViewById(R.id.playableGroupFocusedTileFlexBox);
		focusedTileImdbContainer = root.findViewById(R.id.playableGroupFocusedTileImdbContainer);
		focusedTileImdbRating = root.findViewById(R.id.playableGroupFocusedTileImdbRating);
		focusedTileAgeRating = root.findViewById(R.id.playableGroupFocusedTileAgeRating);
		focusedTileInfoLine = root.findViewById(R.id.playableGroupFocusedTileInfoLine);
		focusedTileProviderLogo = root.findViewById(R.id.playableGroupFocusedTileProviderLogo);
		focusedTileDescription = root.findViewById(R.id.playableGroupFocusedTileDescription);
		// Custom alignment applies only when a recycler view exists and the template is not ROW;
		// onContentReady runs before the adapter is flagged.
		if (useCustomAlignment && recyclerView != null &&
			templateType != GroupDataModel.TemplateType.ROW)
		{
			onContentReady();
			adapter.customAlignment = true;
		}
		return root;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// With an empty groupId no paging stream is started and subscription is left as it was.
		if (!TextUtils.isEmpty(groupId))
		{
			// Paging data from a Pager built on defaultPagingConfig is fed to a
			// ComponentDispatcher. The subscriber is kept in the subscription field.
			subscription = (LambdaSubscriber) PagingRx
				.getFlowable(
					new Pager<>(
						CoreSmartrowsUtils.defaultPagingConfig,
						new PagingSourceFactory(this, 1)
					)
				)
				.subscribe(new ComponentDispatcher(this, 8));
		}
		if (CoreUtils.isTvMode())
		{
			// TV mode sets both the tvMode and tvNavigation flags of the adapter.
			adapter.tvMode = adapter.tvNavigation = true;
		}
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// groupId is cleared after the base teardown, so any later check for a non-empty groupId
		// treats it as empty.
		groupId = null;
	}


	/**
	 * Called from onResume after home-group launch handling ends. It does nothing here, and
	 * subclasses may override it.
	 */
	public void onLaunchHandled() {}


	@Override
	public void onStart()
	{
		super.onStart();
		updateFocusedTile(null);
		if (!TextUtils.isEmpty(groupId))
		{
			// With one or more items the loader is hidden. With zero items it is shown and focus
			// moves to the progress bar, if there is one.
			if (adapter.getItemCount() >= 1)
			{
				setLoadingVisible(false);
			}
			else
			{
				setLoadingVisible(true);
				View progressBar = this.loadingProgress;
				if (progressBar != null)
				{
					progressBar.requestFocus();
				}
			}
		}
	}


	@Override
	public final void onResume()
	{
		super.onResume();

		CoreApplication app = CoreApplication.instance;
		// A VIEW intent whose uri fails the scheme, host or path check, or a plain launch with
		// restoreLastChan off, only marks the session active and returns.
		if ("home".equals(groupId) &&
			!app.isSessionActive && !app.isDemoUser())
		{
			Intent intent = getActivity().getIntent();
			if (intent != null)
			{
				String action = intent.getAction();
				// -1 means the link gave no channel, and the code below then uses the profile's
				// last channel.
				long idLaunch = -1;
				if ("android.intent.action.VIEW".equals(action))
				{
					//Deep link of form scheme://host/channel?id=<channel id>
					Uri uri = intent.getData();
					if (uri == null)
					{
						app.isSessionActive = true;
						return;
					}
					else if (!"streambox".equalsIgnoreCase(uri.getScheme()))
					{
						app.isSessionActive = true;
						return;
					}
					else if (!"streambox.example".equalsIgnoreCase(uri.getHost()))
					{
						app.isSessionActive = true;
						return;
					}
					else
					{
						List<String> segments = uri.getPathSegments();
						if (segments == null || segments.size() != 1 ||
							!"channel".equalsIgnoreCase(segments.get(0)))
						{
							app.isSessionActive = true;
							return;
						}
						try
						{
							idLaunch = Long.parseLong(uri.getQueryParameter("id"));
						}
						catch(Exception ignored)
						{
							idLaunch = -1;
						}
					}
				}
				else if (!app.settings.storage.getBoolean("restoreLastChan", false))
				{
					app.isSessionActive = true;
					return;
				}
				app.isSessionActive = true;

				// Playback is tried only for logged-in, non-demo users. Either way, isDataLoaded
				// is set and onLaunchHandled runs.
				if (!app.isDemoUser() && app.profileManager.isLoggedIn())
				{
					if (idLaunch < 0)
					{
						int profileId = app.profileManager.getCurrentProfile().id;
						idLaunch = app.settings.getLastChannelId(profileId);
					}

					// findChannel returning null for an unknown id skips playback without error.
					ChannelDataModel channel = app.findChannel(idLaunch);
					if (channel != null)
					{
						app.startPlayback(new PlayableItemDataModel(channel), Long.MAX_VALUE);
					}
				}
				isDataLoaded = true;
				onLaunchHandled();
			}
		}
		// Also reached for non-home groups and for sessions that are already active, so each path
		// that does not return early leaves the flag set.
		CoreApplication.instance.isSessionActive = true;
	}


	@Override
	public final void onItemFocused(PlayableItemDataModel item)
	{
		updateFocusedTile(item);
	}


	public final void updateFocusedTile(PlayableItemDataModel item)
	{
		GroupDataModel group;
		TileData tile;
		// The panel is cleared when there is no item, the item's group is of type MORE, there is
		// no focused holder, or that holder is SCREEN_WIDE.
		if (item == null ||
			((group = item.group) != null && group.groupType == GroupDataModel.GroupType.MORE) ||
			(focusedHolder == null || focusedHolder.templateType == GroupDataModel.TemplateType.SCREEN_WIDE))
		{
			if (groupTag != null) groupTag.setText(null);
			if (focusedTileTitle != null) focusedTileTitle.setText(null);
			if (focusedTileFlexBox != null) focusedTileFlexBox.setVisibility(View.GONE);
			if (focusedTileImdbRating != null) focusedTileImdbRating.setText(null);
			if (focusedTileInfoLine != null) focusedTileInfoLine.setText(null);
			if (focusedTileAgeRating != null) focusedTileAgeRating.setText(null);
			if (focusedTileProviderLogo != null) focusedTileProviderLogo.setImageDrawable(null);
			if (focusedTileDescription != null) focusedTileDescription.setText(null);
			return;
		}
		else
		{
			// Tile data is always built with MEDIUM_16_9, whatever the focused row's template.
			tile = new TileData(item, GroupDataModel.TemplateType.MEDIUM_16_9, getContext());
		}

		if (groupTag != null)
		{
			String text;
			if (useCustomAlignment && !TextUtils.isEmpty(groupTagText))
			{
				text = groupTagText;
			}
			else
			{
				// The fallback casts recyclerView to BaseGridView and shows the title of the group
				// of the adapter item at the selected position.
				int position = ((BaseGridView)recyclerView).getSelectedPosition();
				PlayableItemDataModel firstTile = adapter.peek(position);
				if (firstTile != null && firstTile.group != null)
				{
					text = firstTile.group.metadata.getTitle();
				}
				else
				{
					text = null;
				}
			}
			groupTag.setText(text);
		}

		if (focusedTileTitle != null)
		{
			focusedTileTitle.setText(tile.title);
		}

		// bindInfo fills the rating, info line and age views and returns whether any info is
		// shown; the flexbox is hidden when it returns false.
		boolean flexShown = FlexboxController.bindInfo(
			focusedTileImdbContainer, focusedTileImdbRating,
			focusedTileInfoLine, focusedTileAgeRating,
			tile, true, true);

		if (focusedTileFlexBox != null)
		{
			focusedTileFlexBox.setVisibility(flexShown ? View.VISIBLE : View.GONE);
		}

		if (focusedTileProviderLogo != null)
		{
			VodItemDataModel vodItem = item.vod;
			String logo = vodItem != null ? vodItem.logoUrl : (group != null ? group.title : null);
			if (TextUtils.isEmpty(logo))
			{
				focusedTileProviderLogo.setImageDrawable(null);
			}
			else
			{
				// Cancelling the pending Picasso request first keeps an earlier, slower load from
				// replacing the new logo.
				Picasso.get().cancelRequest(focusedTileProviderLogo);
				UiUtils.loadChannelLogo(logo, focusedTileProviderLogo);
			}
		}

		if (focusedTileDescription != null)
		{
			focusedTileDescription.setText(tile.description);
		}
	}
}
