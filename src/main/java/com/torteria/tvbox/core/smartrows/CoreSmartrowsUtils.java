package com.torteria.tvbox.core.smartrows;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.BaseGridView;
import androidx.paging.PagingConfig;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.torteria.tvbox.core.BaseAppConfig;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.dialogs.ContentIsBlockedDialog;
import com.torteria.tvbox.core.dialogs.ContentNeedsPin;
import com.torteria.tvbox.core.dialogs.NeedsConfirmationDialog;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;

/**
 * Static utilities for smartrows ui module.
 */
public abstract class CoreSmartrowsUtils
{
	/**
	 * Standard paging config used for loading group items
	 */
	public static final PagingConfig defaultPagingConfig =
		new PagingConfig(30, 1000);

	/**
	 * Small paging config with a smaller page size.
	 */
	public static final PagingConfig smallPagingConfig =
		new PagingConfig(10, 30);


	/**
	 * Looks for the first row holder that is mostly visible; null when none is.
	 */
	public static SmartrowsAdapter.SmartrowsViewHolder findMostVisibleHolder(RecyclerView recyclerView, SmartrowsAdapter adapter)
	{
		// A null grid view or adapter gives null.
		if (recyclerView == null || adapter == null) return null;
		SmartrowsAdapter.SmartrowsViewHolder mostVisible = null;
		int count = adapter.getItemCount();
		for (int index = 0; index < count; ++index)
		{
			RecyclerView.ViewHolder add = recyclerView.findViewHolderForAdapterPosition(index);
			if (add instanceof SmartrowsAdapter.SmartrowsViewHolder)
			{
				SmartrowsAdapter.SmartrowsViewHolder holder = (SmartrowsAdapter.SmartrowsViewHolder)add;
				Rect bounds = new Rect();
				boolean isShown = add.itemView.getLocalVisibleRect(bounds);
				int height = add.itemView.getHeight();
				int width = add.itemView.getWidth();
				// A holder counts as mostly visible when more than 2/3 of both its height and its
				// width show. For example, a height of 300 needs over 200 visible pixels.
				if (isShown && height > 0 && (bounds.bottom - bounds.top) > (height * 2 / 3) &&
					width > 0 && (bounds.right - bounds.left) > (width * 2 / 3))
				{
					// Only the first such holder is kept; later holders never replace it.
					if (mostVisible == null)
					{
						mostVisible = holder;
					}
				}
			}
		}
		return mostVisible;
	}


	/**
	 * Handles the statistics and building of the lock dialog for unlocking smart rows tile.
	 * Returns null if item is fine and can run.
	 * @param rowIndex index of the row
	 * @param tileIndex index of the tile
	 * @param groupId id of the group
	 * @param allowRotation if should apply a rotation
	 */
	public static NotificationDialog createLockDialog(
		PlayableItemDataModel item, int rowIndex, int tileIndex,
		String groupId, boolean allowRotation,
		String screen, NotificationDialog.ResultListener listener)
	{
		CoreApplication app = CoreApplication.instance;

		// The rotation index is read under the app lock and copied to a local before use.
		app.lock.lock();
		int rotation = app.rotationIndex;
		app.lock.unlock();
		//Correct tile index to reflect the row rotation.
		if (allowRotation && rotation > 0)
		{
			// Maps the index back across a rotation over 5 tiles. For example, tile 1 with
			// rotation 3 gives (1+5-3)%5 = 3.
			tileIndex = (tileIndex + 5 - rotation) % 5;
		}

		//Build click message.
		ProfileDataModel profile = app.profileManager.getCurrentProfile();
		StatsMessages.SmartrowsClickMessage message =
			new StatsMessages.SmartrowsClickMessage(
				BaseAppConfig.getPlatformCode(),
				"8.06.4", profile.customerId, profile.id,
				item, app.getChannelOfItem(item),
				app.getEpgFor(item), rowIndex,
				tileIndex, screen, groupId);
		// The click statistic is always sent, even when the tile turns out to be unlocked.
		app.stats.send(message);

		ContentAccessControl.LockStatus status = app.contentAccessControl.getLockStatus(item);
		// An unknown status is treated the same as unlocked, so no dialog is shown.
		if (status == ContentAccessControl.LockStatus.UNLOCKED ||
			status == ContentAccessControl.LockStatus.UNKNOWN)
		{
			return null;
		}
		else
		{
			NotificationDialog dialog;
			if (status == ContentAccessControl.LockStatus.NEEDS_PIN)
			{
				dialog = new ContentNeedsPin(
					app.profileManager.getCurrentProfile().pin,
					CoreUtils.isTvMode(),
					CoreUtils.isAmazonFireTv());
				dialog.resultListener = listener;
			}
			else if (status == ContentAccessControl.LockStatus.NEEDS_CONFIRMATION)
			{
				dialog = new NeedsConfirmationDialog(CoreUtils.isTvMode());
				dialog.resultListener = listener;
			}
			else
			{
				// The blocked dialog gets no result listener, so the caller is never notified for
				// blocked content.
				dialog = new ContentIsBlockedDialog(CoreUtils.isTvMode());
			}
			return dialog;
		}
	}


	/**
	 * If back key is pressed and the focused grid or pager is not at its first item,
	 * it is moved back to the first item (consumed==true).
	 * @return true if the focused element's selected position is non-zero: its going
	 * to position 0 as result of the request.
	 */
	public static boolean handleBackToFirstItem(View focused, KeyEvent event)
	{
		// Only the key-down event of BACK is handled, so the matching key-up is not acted on
		// twice.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (focused instanceof BaseGridView)
			{
				BaseGridView verticalGridView = (BaseGridView)focused;
				int position = verticalGridView.getSelectedPosition();
				if (position > 0)
				{
					// The grid is moved to position 0 and the key is consumed.
					verticalGridView.scrollToPosition(0);
					return true;
				}
			}
			else if (focused instanceof ViewPager2)
			{
				ViewPager2 viewPager = (ViewPager2)focused;
				int position = viewPager.getCurrentItem();
				if (position > 0)
				{
					// The pager is moved to page 0 with a smooth scroll.
					viewPager.setCurrentItem(0, true);
					return true;
				}
			}
		}
		return false;
	}
}
