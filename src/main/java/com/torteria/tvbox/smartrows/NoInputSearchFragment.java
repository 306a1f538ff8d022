package com.torteria.tvbox.smartrows;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.smartrows.SearchLayoutTv;

import mv.medianet.app.androidtv.R;

/** Фрагмент поиска без поля ввода */
public class NoInputSearchFragment extends BaseSearchFragment
{
	/** Отображает подсказку при отсутствии ввода */
	public TextView noInputHintView = null;

	/** Инициализирует параметры из аргументов фрагмента */
	@Override
	public final void initSmartrows()
	{
		// With no arguments the inherited query and group stay unchanged, and the search posted in
		// onCreate runs with them.
		if (getArguments() != null)
		{
			NoInputSearchFragmentArgs args = NoInputSearchFragmentArgs.fromBundle(getArguments());
			String argsQuery = args.getQuery();
			String argsGroupId = args.getGroupId();

			if (!TextUtils.isEmpty(argsGroupId))
				groupId = argsGroupId;

			// An empty query never replaces the current searchQuery.
			if (!TextUtils.isEmpty(argsQuery))
				searchQuery = argsQuery;

			// The hint is read here but not stored; onStart always clears the hint view.
			args.getNoInputHint();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		searchQuery = searchQuery;
		// Removing before posting keeps at most one pending search from this call, even if onCreate runs
		// again.
		searchHandler.removeCallbacks(searchRunnable);
		searchHandler.post(searchRunnable);

		// The adapter's TV search layout and navigation are turned on only in TV mode.
		if (CoreUtils.isTvMode())
			adapter.tvSearchLayout = adapter.tvSearchNavigation = true;

		autoShowKeyboard = false;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		if (rootView instanceof SearchLayoutTv)
		{
			SearchLayoutTv searchLayoutTv = (SearchLayoutTv) rootView;
			// Focus moves neither from suggestions to input nor back, since both are hidden below.
			searchLayoutTv.focusInputFromSuggestions = searchLayoutTv.focusSuggestionsFromInput = false;
		}

		View view = rootView.findViewById(R.id.searchSuggestionGrid);
		if (view != null)
			view.setVisibility(View.GONE);

		// TV mode hides only the edit text; other modes hide the whole input layout.
		view = CoreUtils.isTvMode() ? rootView.findViewById(R.id.searchInputEditText) : rootView.findViewById(R.id.searchInputLayout);
		if (view != null)
			view.setVisibility(View.GONE);

		view = rootView.findViewById(R.id.searchClear);
		if (view != null)
			view.setVisibility(View.GONE);

		noInputHintView = rootView.findViewById(R.id.searchNoInputSearchHint);

		return rootView;
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		hideSearchResults();

		// With no results yet the loading view is shown and takes focus so the TV remote has a
		// target.
		if (adapter.getItemCount() < 1)
		{
			setLoadingVisible(true);

			if (loadingProgress != null)
				loadingProgress.requestFocus();
		}
		else
			setLoadingVisible(false);

		if (noInputHintView != null)
		{
			String searchNoInputHint = null;

			noInputHintView.setText(searchNoInputHint);
			noInputHintView.setVisibility(View.GONE);
		}
	}
}
