/*
 * Runs a search screen on top of the smartrows fragment: each edit of the search input schedules a
 * query and toggles the results grid, the loading indicator and the help or no-results views.
 * afterTextChanged passes the input's text to performSearch. For non-empty text, performSearch
 * cancels the running paging subscription, stores the query and posts searchRunnable 250 ms later
 * on a main-thread handler, so a burst of edits collapses into one run. For empty text it shows
 * help instead, clears the adapter and cancels pending work. Listeners on the input and the clear
 * button are attached in onStart and removed in onStop, which also drops any pending search.
 */
package com.torteria.tvbox.core.smartrows;

import app.dispatch.DelayedActionTask;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagingData;

import com.google.android.material.textfield.TextInputLayout;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.GroupDataModel;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

import mv.medianet.app.androidtv.R;

public abstract class CoreBaseSearchFragment extends BaseSmartrowsFragment implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

    /**
     * Last non-empty query given to performSearch, stored just before the delayed task is posted.
     */
    public String searchQuery = null;

    public MutableLiveData queryLiveData = null;
    /**
     * Main-thread handler created in onCreate and set to null in onDestroy; performSearch and
     * onStop need it to be non-null.
     */
    public Handler searchHandler = null;
    public final DelayedActionTask searchRunnable = new DelayedActionTask(this,4);
    public EditText searchInput = null;
    public TextInputLayout searchInputLayout = null;
    public ImageView clearButton = null;
    public TextView progressText = null;
    public ImageView resultFlag = null;
    public ImageView noResultsImage = null;
    public TextView noResultsText = null;
    public TextView tryAgainText = null;
    /**
     * When true, onStart opens the keyboard on the search input.
     */
    public boolean autoShowKeyboard = true;

    /**
     * Public constructor.
     */
    public CoreBaseSearchFragment() {
        // Uses the search layout and medium 16:9 tiles; templateType is set before onCreate copies
        // it into the adapter.
        super(R.layout.ref_layout_fragment_search);

        templateType = GroupDataModel.TemplateType.MEDIUM_16_9;
    }

    @Override
    public final void setResultsVisible(boolean visible){
        // Without results, an empty visible query keeps the no-results views hidden
        visible = visible && !(adapter.getItemCount() < 1 && searchInput != null && searchInput.getVisibility() == View.VISIBLE && TextUtils.isEmpty(searchInput.getText()));

        // Example: visible true with zero items and an empty, visible input becomes false, so all
        // three views hide; typed text or a single loaded item keeps them shown.
        if(noResultsImage != null) noResultsImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        if(noResultsText != null) noResultsText.setVisibility(visible ? View.VISIBLE : View.GONE);
        if(tryAgainText != null) tryAgainText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void setSearchLayoutBusy(boolean busy){
        // getView() is used as it stands. The flag is only set when it is a SearchLayoutTv.
        if(getView() instanceof SearchLayoutTv) ((SearchLayoutTv) getView()).focusItemGridFromInput = busy;

    }

    /**
     * Hides the help text, the flag and the no-results views, and leaves the loading indicator as
     * it is.
     */
    public final void hideSearchResults(){
        if(progressText != null){
            progressText.setVisibility(View.GONE);
        }

        if(resultFlag != null){
            resultFlag.setVisibility(View.GONE);
        }

        setResultsVisible(false);
    }

    /**
     * Both branches cancel the current paging subscription, so results from an older query stop
     * arriving once the text changes.
     */
    public void performSearch(String newQuery){
        if(!TextUtils.isEmpty(newQuery)){
            // Dismiss any progress text
            hideSearchResults();

            // Show the loading indicator while we query the backend
            setLoadingVisible(true);
            // Remove prior updates from our queue, and post a new one
            searchHandler.removeCallbacks(searchRunnable);

            if ( subscription != null ){
                SubscriptionHelper.cancel(subscription);
                subscription = null;
            }

            searchQuery = newQuery;
            searchHandler.removeCallbacks(searchRunnable);
            // The 250 ms debounce: each edit inside that window removes the earlier post, so
            // searchRunnable runs once, 250 ms after the last edit.
            searchHandler.postDelayed(searchRunnable, 250);
        }else{
            // An empty query shows the help text and flag instead of results.
            if(progressText != null){
                progressText.setText(R.string.search_help);
                progressText.setVisibility(View.VISIBLE);
            }

            if(resultFlag != null){
                resultFlag.setVisibility(View.VISIBLE);
            }

            setResultsVisible(false);

            setLoadingVisible(false);

            if ( subscription != null ){
                SubscriptionHelper.cancel(subscription);
                subscription = null;
            }

            // Clears the results so that an emptied input does not leave the previous query's
            // tiles on screen.
            adapter.submitData(getLifecycle(), PagingData.empty());

            searchHandler.removeCallbacks(searchRunnable);

            if ( subscription != null ){
                SubscriptionHelper.cancel(subscription);
                subscription = null;
            }
        }
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // Do nothing, don't care
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Do nothing
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        // Reads the input's current text rather than s, so every edit, including setText(null)
        // from the clear button, goes through performSearch.
        performSearch(searchInput.getText().toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allocate the search handler
        searchHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the given fragment layout resource
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Grab the search UI views
        clearButton = view.findViewById(R.id.searchClear);
        // The super call has already inflated the search layout and bound the grid; these lookups
        // add the search views, any of which may be null.
        searchInputLayout = view.findViewById(R.id.searchInputLayout);
        searchInput = view.findViewById(R.id.searchInputEditText);
        progressText = view.findViewById(R.id.searchResultProgressText);
        resultFlag = view.findViewById(R.id.searchResultFlag);
        noResultsImage = view.findViewById(R.id.searchNoResultsImage);
        noResultsText = view.findViewById(R.id.searchNoResultsText);
        tryAgainText = view.findViewById(R.id.searchNoResultsTryAgain);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Released after super.onDestroy; onStop has already removed any pending callback.
        searchHandler = null;
    }

    @Override
    public void onClick(final View view) {
        // Does it match the search input?
        if(view == searchInput){
            // onStart registers this click listener on the input only in TV mode, where a click
            // opens the keyboard.
            UiUtils.showKeyboard(searchInput);
        } else if ( view == clearButton ) {

            // Clear current query
            searchInput.setText(null);

            // Hide the no-results views
            setResultsVisible(false);

            // Cancels any paging still in progress once the query is cleared.
            if (subscription != null) {
                SubscriptionHelper.cancel(subscription);
                subscription = null;
            }
        }
    }

    @Override
    public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        // Did the user click on the IME_ACTION_DONE button?
        if ( actionId == EditorInfo.IME_ACTION_DONE ) {
            // Yes, simply hide the keyboard for now
            UiUtils.hideKeyboard(searchInput);
            // Consumes the Done action; other actions return false and get default handling.
            return true;
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // When results are already loaded, it hides the loading and help views and sets
        // focusItemGridFromInput through setSearchLayoutBusy.
        if(adapter.getItemCount() > 0){
            setLoadingVisible(false);

            hideSearchResults();

            setSearchLayoutBusy(true);
        }

        if( recyclerView != null ){
            recyclerView.setActivated(true);
        }

        if(clearButton != null) {
            clearButton.setOnClickListener(this);
        }

        if(searchInput != null ){
            // Listen to text changes
            searchInput.addTextChangedListener(this);

            // Listen to editor actions (like clicking the "Done" IME item)
            searchInput.setOnEditorActionListener(this);
            // The listener that opens the keyboard on click is registered only in TV mode.
            if(CoreUtils.isTvMode()) {
                searchInput.setOnClickListener(this);
            }
            if(autoShowKeyboard) {
                UiUtils.showKeyboard(searchInput);
            }
        }
    }

    @Override
    public void onStop() {
        // Drops any pending delayed search so it cannot run while the fragment is stopped.
        searchHandler.removeCallbacks(searchRunnable);

        if ( searchInput != null ){
            // Clears every listener that onStart set, plus the key listeners, and hides the
            // keyboard.
            searchInput.setOnKeyListener(null);
            searchInput.removeTextChangedListener(this);
            searchInput.setOnEditorActionListener(null);
            searchInput.setOnClickListener(null);
            UiUtils.hideKeyboard(searchInput);
        }

        if(clearButton != null){
            clearButton.setOnClickListener(null);
            clearButton.setOnKeyListener(null);
        }

        super.onStop();
    }
}
