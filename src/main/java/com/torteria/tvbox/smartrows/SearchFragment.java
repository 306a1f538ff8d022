/*
 * Search screen with a text input and a suggestion list. performSearch clears the suggestions for
 * an empty query and switches the input's end icon between a search glass and a white clear icon.
 * onCreate builds the query LiveData and the suggestion adapter, and onCreateView binds the
 * adapter and moves the end icon. onStart and onStop attach and detach the query observer, the
 * clear-icon listener and the adapter's back reference. onDestroy nulls the LiveData, adapter and
 * handler.
 */
package com.torteria.tvbox.smartrows;

import app.observers.CallbackObserver;
import app.search.ClickHandler;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;

import mv.medianet.app.androidtv.R;

public class SearchFragment extends BaseSearchFragment
{
	/**
	 * Created in onCreate and set to null in onDestroy; onStart, onStop, onClick and performSearch
	 * dereference it.
	 */
	public SuggestionAdapter suggestionAdapter = null;
	/**
	 * Updated only when the input layout exists, so it keeps its last value otherwise.
	 */
	public boolean hasQuery = false;

	/** Список подсказок */
	public RecyclerView suggestionGrid = null;

	@Override
	public final void performSearch(String query)
	{
		super.performSearch(query);

		// TextUtils.isEmpty also treats null as empty, so a null query clears the suggestions too.
		if (TextUtils.isEmpty(query))
			suggestionAdapter.submitList(null);

		if (searchInputLayout != null)
		{
			final int iconId = TextUtils.isEmpty(query) ? R.drawable.ic_cgates_search_glass : R.drawable.ic_cgates_search_clear;
			// A null tint list leaves the glass icon untinted, while the clear icon is forced to
			// opaque white.
			final ColorStateList colorStateList = TextUtils.isEmpty(query) ? null : ColorStateList.valueOf(0xFFFFFFFF);

			hasQuery = !TextUtils.isEmpty(query);
			searchInputLayout.setEndIconDrawable(iconId);
			searchInputLayout.setEndIconTintList(colorStateList);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The query LiveData starts with null before any observer is attached in onStart.
		queryLiveData = new MutableLiveData<>();
		queryLiveData.setValue(null);
		suggestionAdapter = new SuggestionAdapter();
		// Stable ids are off, so the suggestion list identifies rows by position.
		suggestionAdapter.setHasStableIds(false);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// The layout may lack a suggestion grid; the adapter and divider are only attached when it
		// exists.
		suggestionGrid = rootView.findViewById(R.id.searchSuggestionGrid);

		if (suggestionGrid != null)
		{
			suggestionGrid.setAdapter(suggestionAdapter);
			// Dividers are added only outside TV mode: horizontal on tablets and vertical on
			// phones, spaced by the suggestion grid spacing dimension.
			if (!CoreUtils.isTvMode())
				suggestionGrid.addItemDecoration(new RecyclerItemDivider(CoreUtils.isTablet() ? DividerItemDecoration.HORIZONTAL : DividerItemDecoration.VERTICAL, getContext().getResources().getDimensionPixelOffset(R.dimen.search_suggestion_grid_spacing), ContextCompat.getDrawable(getContext(), R.drawable.suggestion_item_divider)));
		}

		if (CoreUtils.isTvMode())
			adapter.tvSearchLayout = adapter.tvSearchNavigation = true;

		if (searchInputLayout != null)
		{
			// Walks the input layout's view tree: first child a FrameLayout, its last child a
			// LinearLayout holding the end icon. Each step checks the type, so a different tree
			// just leaves the margin unchanged.
			View view = searchInputLayout.getChildAt(0);

			if (view instanceof FrameLayout)
			{
				FrameLayout frameLayout = (FrameLayout) view;
				view = frameLayout.getChildAt(frameLayout.getChildCount() - 1);
				if (view instanceof LinearLayout)
				{
					LinearLayout linearLayout = (LinearLayout) view;
					ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();

					if (layoutParams instanceof ViewGroup.MarginLayoutParams)
					{
						ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
						final int useHorizontalGridMargin = getResources().getDimensionPixelSize(R.dimen.search_fragment_end_icon_margin_end);

						marginLayoutParams.rightMargin = useHorizontalGridMargin;
						linearLayout.setLayoutParams(marginLayoutParams);
					}
				}
			}
		}

		return rootView;
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		// Everything is released here, so the fragment must not touch these fields after onDestroy.
		queryLiveData = null;
		suggestionAdapter.submitList(null);
		suggestionAdapter = null;
		searchHandler = null;
	}

	@Override
	public final void onClick(View view)
	{
		super.onClick(view);

		// The clear button also empties the suggestion list after the parent class has handled the
		// click.
		if (view == clearButton)
			suggestionAdapter.submitList(null);
	}

	/**
	 * Kept as final fields so onStart and onStop attach and detach the same instances.
	 */
	public final CallbackObserver queryObserver = new CallbackObserver(this, 6);
	public final ClickHandler clearClickListener = new ClickHandler(this, 0);

	@Override
	public final void onStart()
	{
		super.onStart();
		// The adapter holds a reference to the fragment only between onStart and onStop.
		suggestionAdapter.searchFragment = this;
		// observeForever is not tied to the lifecycle, so the observer stays attached until onStop
		// removes it.
		queryLiveData.observeForever(queryObserver);

		if (searchInputLayout != null)
			searchInputLayout.setEndIconOnClickListener(clearClickListener);
	}

	@Override
	public final void onStop()
	{
		// Detaches in reverse order of onStart before calling super, so no callback reaches a paused
		// fragment.
		suggestionAdapter.searchFragment = null;
		queryLiveData.removeObserver(queryObserver);

		if (searchInputLayout != null)
			searchInputLayout.setEndIconOnClickListener(null);

		super.onStop();
	}
}
