/*
 * Shows search suggestions as a list whose rows, when clicked, become the query of the attached
 * SearchFragment and start that search at once. The ListAdapter diffs items with DiffItemCallback,
 * binds each suggestion's text into its row and clears the text and selection when the row is
 * recycled. Focus changes mark the row selected, and clicks reach the fragment only through the
 * searchFragment field, which the owner has to set.
 */
package com.torteria.tvbox.smartrows;

import app.dispatch.DelayedActionTask;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.SuggestionDataModel;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

import util.support.ViewInflater;

import java.util.List;

import mv.medianet.app.androidtv.R;

public class SuggestionAdapter extends ListAdapter<SuggestionDataModel, SuggestionAdapter.SuggestionViewHolder> {
    /**
     * Set by the owner after construction; while it is null, clicks on suggestions do nothing.
     */
    public SearchFragment searchFragment = null;

    public SuggestionAdapter() {
        super(new DiffItemCallback<>());
    }

    @Override
    public final void onBindViewHolder(SuggestionAdapter.SuggestionViewHolder holder, int position) {
        SuggestionDataModel item = getItem(position);
        holder.bindTo(item);
    }

    @Override
    public final void onBindViewHolder(SuggestionAdapter.SuggestionViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // If the payloads list is empty, bind the full view
            onBindViewHolder(holder, position);
        } else {
            // If not, it calls bindTo with the SuggestionDataModel item that has been changed
            for (Object payload : payloads) {
                // The cast assumes the diff callback hands over SuggestionDataModel payloads; with
                // several payloads each is bound in turn, so the last one's text stays.
                holder.bindTo((SuggestionDataModel) payload);
            }
        }
    }

    @Override
    public final SuggestionAdapter.SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflateLayout(parent, R.layout.adapter_item_search_suggestion, parent, false);
        SuggestionViewHolder suggestionViewHolder = new SuggestionViewHolder(view);
        return suggestionViewHolder;
    }

    @Override
    public final void onViewRecycled(SuggestionAdapter.SuggestionViewHolder holder) {
        // Clears selection and text so a reused row shows nothing stale before its next bind.
        holder.unbind();
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        public static final int DEFAULT_POSITION = 0;

        public TextView textView = null;

        public SuggestionViewHolder(View itemView) {
            super(itemView);

            // Find the views.
            textView = itemView.findViewById(R.id.adapterItemSearchSuggestion);
            // Attach the listeners.
            itemView.setOnClickListener(this);
            itemView.setOnFocusChangeListener(this);
        }

        protected void bindTo(SuggestionDataModel item) {

            if (textView != null)
                textView.setText(item.text);
        }

        protected void unbind() {
            // Unselect the view.
            itemView.setSelected(false);

            // Reset the properties of the views.
            if (textView != null)
                textView.setText("");
        }

        @Override
        public final void onClick(View v) {
            SearchFragment fragment = searchFragment;
            if (fragment != null) {
                // The query is taken from the row's displayed text rather than the bound model; an
                // empty text ignores the click.
                String query = textView.getText().toString();
                if (!TextUtils.isEmpty(query)) {
                    TextView searchView = fragment.searchInput;
                    if (searchView != null) {
                        searchView.setText(query);
                        EditText searchEditText = fragment.searchInput;
                        // The caret is moved to the end so any further typing appends to the
                        // chosen suggestion.
                        searchEditText.setSelection(searchEditText.length());
                    }
                    // Old results are hidden first and the results area is then shown again, ready
                    // for the new search.
                    fragment.hideSearchResults();
                    fragment.setResultsVisible(true);
                    Handler handler = fragment.searchHandler;
                    DelayedActionTask searchTask = fragment.searchRunnable;
                    // Drops any pending run of the search task before the running request is
                    // cancelled below.
                    handler.removeCallbacks(searchTask);
                    // Cancel the running search before starting a new one
                    LambdaSubscriber subscriber = fragment.subscription;
                    if (subscriber != null) {
                        SubscriptionHelper.cancel(subscriber);
                        fragment.subscription = null;
                    }
                    // The query is stored before the task is posted, so it is in place when the
                    // task runs on the handler.
                    fragment.searchQuery = query;
                    fragment.searchHandler.removeCallbacks(searchTask);
                    // post queues the task with no delay, so the search starts as soon as the
                    // handler's looper reaches it, after this click returns.
                    fragment.searchHandler.post(searchTask);
                }
            }
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            itemView.setSelected(hasFocus);
        }
    }
}
