package com.torteria.tvbox.core.smartrows;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import mv.medianet.app.androidtv.R;

/**
 * Layout which wraps all helps to construct keyboard flow. This is tv implementation
 * which allows to move to item grid or to move back to search input.
 */
public class SearchLayoutTv extends ConstraintLayout
{
	/**
	 * When set, pressing "down" on the search input or the suggestion grid can move to
	 * the item grid.<br/>
	 * Default is false.
	 */
	public boolean focusItemGridFromInput = false;


	/**
	 * When set, pressing "down" on the search input and "up" on the item grid can move to
	 * the suggestion grid.<br/>
	 * Default is false.
	 */
	public boolean focusSuggestionsFromInput = false;


	/**
	 * When set, pressing "up" on the suggestion grid or the item grid can move to the
	 * search input.<br/>
	 * Default is true.
	 */
	public boolean focusInputFromSuggestions = true;


	public SearchLayoutTv(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	/**
	 * Handle and redirect focus search.<br/>
	 */
	@Override
	public final View focusSearch(View focused, int direction)
	{
		// With no focused view, the parent search is used unchanged.
		if (focused == null) return super.focusSearch(null, direction);

		final View suggestionGrid = getViewById(
			R.id.searchSuggestionGrid);

		final View itemGrid = getViewById(
			R.id.playableItemGroupGrid);

		int focusedId = focused.getId();
		// Pressing down from the input or the clear button prefers suggestions, then the item
		// grid; otherwise focus stays on the current view.
		if (focusedId == R.id.searchInputEditText || focusedId == R.id.searchClear)
		{
			if (direction == FOCUS_DOWN)
			{
				if (focusSuggestionsFromInput && suggestionGrid != null)
				{
					return suggestionGrid;
				}
				else if (focusItemGridFromInput && itemGrid != null)
				{
					return itemGrid;
				}
				else
				{
					// Returning the focused view itself keeps focus in place instead of letting
					// the parent search go elsewhere.
					return focused;
				}
			}
		}
		else if (suggestionGrid != null && suggestionGrid.hasFocus())
		{
			if (direction == FOCUS_DOWN)
			{
				if (focusItemGridFromInput && itemGrid != null)
				{
					return itemGrid;
				}
				else
				{
					return focused;
				}
			}
			else if (direction == FOCUS_UP)
			{
				View searchInputEditText =
					this.findViewById(R.id.searchInputEditText);
				// When moving up from suggestions to the input is off, the call falls through to
				// the parent search.
				if (focusInputFromSuggestions)
				{
					if (searchInputEditText != null)
					{
						return searchInputEditText;
					}
					else
					{
						return focused;
					}
				}
			}
		}
		else if (itemGrid != null && itemGrid.hasFocus())
		{
			if (direction == FOCUS_UP)
			{
				View searchInputEditText =
					this.findViewById(R.id.searchInputEditText);
				// Moving up from the item grid goes to suggestions first when that is enabled, and
				// otherwise to the input.
				if (suggestionGrid != null && focusSuggestionsFromInput)
				{
					return suggestionGrid;
				}
				else if (focusInputFromSuggestions)
				{
					if (searchInputEditText != null)
					{
						return searchInputEditText;
					}
					else
					{
						return focused;
					}
				}
			}
		}

		// Directions not handled above use the normal ConstraintLayout focus search.
		return super.focusSearch(focused, direction);
	}
}
