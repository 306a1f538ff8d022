/*
 * Shows a grid of avatars for a profile to choose from, backed by an avatar adapter and the
 * app-wide avatar list in the profile manager. The adapter is bound to the grid and given a
 * back-reference to this fragment in onResume, then unbound in onPause together with the selection
 * listener and the avatar observer, so each resume and pause pair adds and removes the same hooks.
 * On resume it also starts the middleware's avatar request if none has been made yet. Selection
 * highlighting is done by hand: the listener moves the selected state from the previous item view
 * to the new one.
 */
package com.torteria.tvbox.profile.shared;

import app.dispatch.DelayedActionTask;

import app.observers.CallbackObserver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.CustomerAvatarsRequest;
import com.torteria.tvbox.core.profiles.ProfileAvatarAdapter;
import com.torteria.tvbox.core.profiles.tv.BaseProfileFragment;
import com.torteria.tvbox.core.widgets.RecyclerViewDecorator;

import mv.medianet.app.androidtv.R;

/**
 * Screen where a profile picks its avatar from a grid filled by the shared avatar list; the grid
 * is wired in onResume and unwired in onPause.
 */
public class ProfileAvatarFragment extends BaseProfileFragment {
	/**
	 * Found in onCreateView; it may be a leanback BaseGridView or a plain RecyclerView, and only a
	 * BaseGridView gets the selection listener.
	 */
	public RecyclerView gridView = null;

	public ProfileAvatarAdapter adapter = null;

	/**
	 * Holder whose item view currently carries the selected state, kept so that state can be
	 * cleared when the selection moves on.
	 */
	public ProfileAvatarAdapter.AvatarViewHolder selectedHolder = null;

	public final CallbackObserver avatarObserver = new CallbackObserver(this, 5);
	public final DelayedActionTask avatarListener = new DelayedActionTask(this, 14);

	// region Avatar Grid

	public final OnChildViewHolderSelectedListener childSelectedListener = new OnChildViewHolderSelectedListener() {
		@Override
		public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
			// The old holder is unselected before the new one is stored; child can be null, in
			// which case no item is left selected.
			if (selectedHolder != null) { selectedHolder.itemView.setSelected(false); }
			selectedHolder = (ProfileAvatarAdapter.AvatarViewHolder) child;
			if (selectedHolder != null) { selectedHolder.itemView.setSelected(true); }
		}
	};

	// endregion Avatar Grid

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is created here and again in onCreateView once onDestroyView has dropped it.
		adapter = new ProfileAvatarAdapter();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_profile_avatar, container, false);
		gridView = rootView.findViewById(R.id.profileAvatarGrid);
		if (adapter == null) {
			adapter = new ProfileAvatarAdapter();
		}
		// Outside TV mode the grid gets extra vertical spacing between rows; in TV mode no
		// decoration is added.
		if (!CoreUtils.isTvMode()) {
			if (gridView != null) {
				gridView.addItemDecoration(new RecyclerViewDecorator(RecyclerView.VERTICAL, getResources().getDimensionPixelOffset(R.dimen.profile_avatar_grid_vertical_spacing), null));
			}
		}
		return rootView;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		adapter = null;
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (gridView != null) {
			// Detaching the adapter and clearing its fragment reference undo what onResume set up,
			// so the adapter keeps no link to a paused fragment.
			gridView.setAdapter(null);
			if (gridView instanceof BaseGridView) {
				((BaseGridView) gridView).removeOnChildViewHolderSelectedListener(childSelectedListener);
			}
			adapter.fragment = null;
		}
		// The observer was added with observeForever, which is not tied to this fragment's
		// lifecycle, so it has to be removed here to pair with the add in onResume.
		CoreApplication.instance.profileManager.avatars.removeObserver(avatarObserver);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Request the avatars only once, when no request has been made yet
		PuzzlewareMW middleware = CoreApplication.instance.mwClient;
		// avatarsCall is the guard: once the enqueued call is stored in it, later resumes skip the
		// request; if the service is still null nothing is stored and the next resume tries again.
		if (middleware != null && middleware.avatarsCall == null) {
			RemoteAPI.PuzzlewareService service = middleware.puzzlewareService;
			if (service != null) {
				CustomerAvatarsRequest request = new CustomerAvatarsRequest();
				request.service = service;
				// The middleware client receives the finished callback, not this fragment.
				request.finishedListener = middleware;
				middleware.avatarsCall = request.enqueueCustomerAvatars();
			}
		}
		if (gridView != null) {
			gridView.setAdapter(adapter);
			if (gridView instanceof BaseGridView) {
				((BaseGridView) gridView).setOnChildViewHolderSelectedListener(childSelectedListener);
			}
			// The adapter gets a back-reference to this fragment, cleared again in
			// onPause.
			adapter.fragment = this;
			// In TV mode focus goes to the grid so remote navigation starts on the avatars.
			if (CoreUtils.isTvMode()) {
				gridView.requestFocus();
			}
		}
		CoreApplication.instance.profileManager.avatars.observeForever(avatarObserver);
	}
}
