/*
 * Feeds the guide's list of days. Each DateDataModel row shows "today" for offset 0; any other
 * offset shows an upper-cased one-letter weekday and the day of month. The row's selected state
 * comes from the model's flag. Clicks go to hostFragment, which must implement
 * OnDateClickListener. Focusing a day asks epgFragment to move its event list from the day of the
 * currently selected event to the focused day. Both fragment fields are assigned by the owner
 * after construction and are null-checked before each use.
 */
package com.torteria.tvbox.core.guide;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.core.widgets.ObservableListAdapter;
import com.torteria.tvbox.models.DateDataModel;
import com.torteria.tvbox.models.DiffItemCallback;

import util.support.ViewInflater;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mv.medianet.app.androidtv.R;

public class DateListAdapter extends ObservableListAdapter<DateDataModel, DateListAdapter.DateViewHolder> {

    /**
     * The adapter casts hostFragment to this type, so any host assigned to it must implement it to
     * receive the clicked day.
     */
    public interface OnDateClickListener {
        void onDateClick(DateDataModel dateModel);
    }

    /**
     * Acts as its own click and focus listener. dateModel is replaced on every bind, so both
     * listeners act on the day the row currently shows.
     */
    public class DateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        public static final int DEFAULT_POSITION = 0;

        public final TextView dateFull;
        public final View sideLine;
        public DateDataModel dateModel;

        public DateViewHolder(View view) {
            super(view);

            sideLine = view.findViewById(R.id.epgDateSideLine);
            dateFull = view.findViewById(R.id.dateItemText);
            TextView dateNumber = view.findViewById(R.id.epgDateNumeric);
            TextView dateDay = view.findViewById(R.id.epgDateDay);

            view.setOnClickListener(this);
            view.setOnFocusChangeListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no host set, clicks are ignored. A host that does not implement
            // OnDateClickListener makes the cast throw ClassCastException.
            if (hostFragment != null)
                ((OnDateClickListener) hostFragment).onDateClick(dateModel);
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Reacts only when focus is gained, and only when the events grid is a leanback
            // BaseGridView, because its selected position anchors the jump.
            if (epgFragment != null && dateModel != null && hasFocus && epgFragment.eventsGrid instanceof BaseGridView) {
                ListAdapter eventAdapter = epgFragment.eventAdapter;
                if (eventAdapter != null && !eventAdapter.getCurrentList().isEmpty()) {
                    int position = ((BaseGridView) epgFragment.eventsGrid).getSelectedPosition();
                    // The selected event's start becomes a day offset through EpgUtils.daysUntil.
                    // The fragment then gets the newly focused day and the day the event list sits
                    // on now; an event starting tomorrow gives offset 1.
                    EpgCacDataModel epgModel = epgFragment.eventAdapter.getItemAt(position);
                    if (epgModel != null)
                        epgFragment.findEventPosition(dateModel, new DateDataModel(EpgUtils.daysUntil(epgModel), false));
                }
            }
        }
    }

    /**
     * Receives click callbacks; null means clicks do nothing.
     */
    public Fragment hostFragment = null;
    /**
     * Guide fragment whose events grid and event adapter are read on focus changes; null disables
     * that behaviour.
     */
    public CoreEpgFragment epgFragment = null;

    public DateListAdapter() {
        // The item callback lets the underlying list adapter work out changes between submitted
        // day lists.
        super(new DiffItemCallback<>());
    }

    @NonNull
    @Override
    public DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it is passed straight
        // to the inflater as the layout to use.
        View view = ViewInflater.inflateLayout(parent, viewType, parent, false);

        return new DateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DateViewHolder viewHolder, int position) {
        DateDataModel dateModel = null;
        // An out-of-range position leaves dateModel null. The holder then stores null, its text is
        // left as it was, and focus changes on it are ignored.
        try {
            dateModel = getItem(position);
        } catch (IndexOutOfBoundsException ignored) {}
        TextView dateTextView = viewHolder.dateFull;
        viewHolder.dateModel = dateModel;

        if (dateModel != null) {
            int dayShift = dateModel.dayOffset;
            if (dateTextView != null) {
                // Offset 0 is the current day. Any other offset is added in days to today's date,
                // so -1 means yesterday and 2 the day after tomorrow.
                if (dayShift == 0) {
                    dateTextView.setText(R.string.today);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, dayShift);
                    Date date = calendar.getTime();
                    String dayOfWeek;

                    if (date == null)
                        dayOfWeek = "";
                    else {
                        DateUtils.initFormats(false);
                        dayOfWeek = DateUtils.weekdayFormat.format(date);
                    }

                    date = calendar.getTime();

                    String dayOfMonth;

                    if (date == null)
                        dayOfMonth = "";
                    else {
                        DateUtils.initFormats(false);
                        dayOfMonth = DateUtils.dayFormat.format(date);
                    }

                    // Only the first letter of the weekday is kept: a formatter result of "Monday"
                    // becomes "M". It is then upper-cased in the default locale and passed with
                    // the day of month into the short date string.
                    if (dayOfWeek.length() > 1)
                        dayOfWeek = dayOfWeek.substring(0, 1);

                    Context context = dateTextView.getContext();
                    dateTextView.setText(context.getString(R.string.date_list_short_date, dayOfWeek.toUpperCase(Locale.getDefault()), dayOfMonth));
                }
            }

            // Selection follows the model's flag, not focus.
            viewHolder.itemView.setSelected(dateModel.selected);

            // The side line is reset to transparent on every bind of a row with a model.
            if (viewHolder.sideLine != null)
                viewHolder.sideLine.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onViewRecycled(@NonNull DateViewHolder holder) {
        // Nothing to release
    }

    @Override
    public long getItemId(int position)
    {
        // Uses the model's id, or Long.MIN_VALUE as a sentinel when the position is outside the
        // list.
        DateDataModel model = null;
        try {
            model = getItem(position);
        } catch (IndexOutOfBoundsException ignored) {}
        if (model != null)
            return model.getId();
        else
            return Long.MIN_VALUE;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every row uses one layout, and its resource id doubles as the view type read by
        // onCreateViewHolder.
        return R.layout.ref_layout_adapter_item_epg_date;
    }
}
