/*
 * Shows a list of TV programme entries in a RecyclerView, with one view holder per row that fills
 * whatever views the inflated layout happens to contain. The adapter picks the layout: the default
 * event row, or a caller-supplied layout when useCustomLayout is set, with the layout id doubling
 * as the view type. On bind, the holder copies texts, icons, selection state, progress and an
 * optional screenshot from the model, and hides views whose data is empty. On recycle, it clears
 * those views and cancels pending Picasso loads. Clicks on the row, the status icon or the action
 * view are forwarded to the fragment field, which is cast to OnEpgClickListener.
 */
package com.torteria.tvbox.core.guide;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.core.widgets.ObservableListAdapter;
import com.torteria.tvbox.models.DiffItemCallback;
import com.squareup.picasso.Picasso;

import util.support.ViewInflater;

import mv.medianet.app.androidtv.R;

/**
 * Адаптер списка телепередач
 */
public class EventListAdapter extends ObservableListAdapter<EpgCacDataModel, EventListAdapter.EventViewHolder> {

    /**
     * Обработчик кликов
     */
    public interface OnEpgClickListener
    {
        /**
         * Клик по иконке со статусом
         */
        void onStatusClick(EpgCacDataModel model, EpgCacDataModel.ClickAction action);

        /**
         * Клик по элементу действия
         */
        void onActionClick(EpgCacDataModel model);

        /**
         * Клик по телепередаче
         */
        void onEventClick(EpgCacDataModel model, EpgCacDataModel.ClickAction action);
    }

    /**
     * Receiver of the holders' clicks. It must implement OnEpgClickListener, because onClick casts
     * it unchecked. While it is null, every click is ignored.
     */
    public Fragment fragment = null;

    /**
     * Layout resource inflated for every row while useCustomLayout is true. It is returned as the
     * view type, so set it to a real layout before enabling the flag.
     */
    public int customLayoutRes = -1;
    public boolean useCustomLayout = false;

    public EventListAdapter()
    {
        super(new DiffItemCallback<>());
    }

    @Override
    public final long getItemId(int position)
    {
        // The position must be inside the current list, because getItemAt yields null for an
        // out-of-range index and getId is called on the result directly.
        return getItemAt(position).getId();
    }

    public final EpgCacDataModel getItemAt(int position)
    {
        // An out-of-range index comes back as null rather than an exception, and setModel treats a
        // null model by clearing the row.
        try {
            return getItem(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public final int getItemViewType(int position)
    {
        // The view type equals the layout resource id, which lets onCreateViewHolder inflate
        // viewType directly without a lookup table.
        if (useCustomLayout)
        {
            return customLayoutRes;
        } else {
            return R.layout.ref_layout_adapter_item_epg_event;
        }
    }

    @Override
    public final EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new EventViewHolder(ViewInflater.inflateLayout(parent, viewType, parent, false));
    }

    @Override
    public final void onBindViewHolder(EventViewHolder holder, int position)
    {
        holder.setModel(getItemAt(position));
    }

    @Override
    public final void onViewRecycled(EventViewHolder holder)
    {
        // Blanks texts, images and progress and cancels pending image loads, so a reused row
        // cannot show the previous event or receive its late screenshot.
        holder.clearViews();

        if (holder.screenshot != null)
        {
            Picasso.get().cancelRequest(holder.screenshot);
        }
    }

    public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener
    {
        public EpgCacDataModel model = null;

        // Можно не использовать базовые элементы в самом базовом варианте макета
        // И поэтому используем NULL-значение по умолчанию в каждой переменной
        // Для соответствующих им идентификаторов в конструкторе будут находиться нужные представления

        // Базовые представления
        public final View sideLine; // боковая линия
        public ImageView statusIcon = null; // иконка статуса
        public TextView startTime = null, // время
                        startDate = null, // дата
                        seasonEpisode = null, // сезон-серия
                        title = null, // заголовок
                        subTitle = null; // подзаголовок
        public ImageView npvrStatusIcon = null, // иконка статуса PVR
                         reminderIcon = null; // иконка напоминания
        public View actionView = null; // элемент действия


        // Дополнительные представления
        public View innerContainer = null; // внутренний контейнер
        public ImageView screenshot = null; // скриншот телепередачи
        public SeekBar seekBar = null; // ползунок прогресса просмотра
        public TextView description = null, // полное описание телепередачи
                        genre = null, // жанр
                        releaseYear = null, // год выпуска
                        imdbRating = null; // рейтинг imdb


        /**
         * Each lookup below returns null when the inflated layout lacks that id. For that reason
         * every later access to these fields is null-checked, and only sideLine is final.
         */
        public EventViewHolder(View view)
        {
            super(view);

            sideLine = view.findViewById(R.id.epgEventSideLine);
            statusIcon = view.findViewById(R.id.epgEventStatus);
            startTime = view.findViewById(R.id.epgEventStartTime);
            startDate = view.findViewById(R.id.epgEventStartDate);
            title = view.findViewById(R.id.epgEventTitle);
            subTitle = view.findViewById(R.id.epgEventSubTitle);
            actionView = view.findViewById(R.id.epgEventAction);
            seasonEpisode = view.findViewById(R.id.epgEventSeasonEpisode);
            npvrStatusIcon = view.findViewById(R.id.epgEventNpvrStatus);
            reminderIcon = view.findViewById(R.id.epgEventReminder);
            innerContainer = view.findViewById(R.id.epgEventInnerContainer);
            screenshot = view.findViewById(R.id.epgEventScreenshot);
            seekBar = view.findViewById(R.id.epgEventSeekBar);
            description = view.findViewById(R.id.epgEventDescription);
            genre = view.findViewById(R.id.epgEventGenre);
            releaseYear = view.findViewById(R.id.epgEventReleaseYear);
            imdbRating = view.findViewById(R.id.epgEventIMDb);

            // The row, the action view and the status icon all share this holder as click
            // listener, and onClick tells them apart by comparing view references.
            view.setOnClickListener(this);
            view.setOnFocusChangeListener(this);

            if (actionView != null) { actionView.setOnClickListener(this); }

            if (statusIcon != null) { statusIcon.setOnClickListener(this); }
        }

        public final void clearViews()
        {
            // Despite its name, the array also holds the screenshot ImageView, so the loop checks
            // each element's type before clearing text or image.
            final View[] TEXT_VIEWS = {
                    startTime, startDate, seasonEpisode,
                    title, subTitle,
                    screenshot,
                    description, genre, releaseYear, imdbRating
            };

            for (View v: TEXT_VIEWS)
            {
                if (v != null)
                {
                    if (v instanceof TextView)
                    {
                        ((TextView) v).setText(null);
                    }

                    if (v instanceof ImageView)
                    {
                        ImageView iv = (ImageView) v;
                        iv.setImageDrawable(null);

                        Picasso.get().cancelRequest(iv); // Отменяем незавершённую загрузку изображения
                    }
                }
            }

            // Both progress layers go back to zero, so a recycled row starts empty until setModel
            // fills them again.
            if (seekBar != null)
            {
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
            }
        }

        /**
         * Заполнить информацию в элементах
         */
        private void setModel(EpgCacDataModel model)
        {
            // The model is stored before the null check, so onClick always refers to whatever was
            // last bound, including null.
            this.model = model;

            if (model == null)
            {
                clearViews();
                return;
            }

            // Only the start time is compared, so past events count as activated as well as
            // running ones. For example, with a start of 10:00 and a current time of 10:05 the row
            // is activated; with a start of 10:10 it is not.
            itemView.setActivated(model.startTime <= System.currentTimeMillis());

            if (startTime != null) { startTime.setText(model.startTimeText); }
            if (startDate != null) { startDate.setText(model.startDateText); }

            if (title != null) { title.setText(model.title); }

            if (seasonEpisode != null) { seasonEpisode.setText(model.seasonEpisode); }

            final boolean SELECTED = model.selected;

            if (statusIcon != null)
            {
                // An icon id of 0 means no status. INVISIBLE is used here so the icon keeps its
                // space in the row, unlike the reminder icon below, which uses GONE.
                if (model.statusIconId == 0)
                {
                    statusIcon.setImageDrawable(null);
                    statusIcon.setVisibility(View.INVISIBLE);
                }
                else
                {
                    statusIcon.setImageResource(model.statusIconId);
                    statusIcon.setVisibility(View.VISIBLE);
                }

                statusIcon.setSelected(SELECTED);
            }

            if (npvrStatusIcon != null)
            {
                if (model.recordingIconId == 0)
                {
                    npvrStatusIcon.setImageDrawable(null);
                    npvrStatusIcon.setVisibility(View.INVISIBLE);
                }
                else
                {
                    npvrStatusIcon.setImageResource(model.recordingIconId);
                    npvrStatusIcon.setVisibility(View.VISIBLE);
                }
            }

            if (reminderIcon != null)
            {
                reminderIcon.setVisibility(model.hasReminder ? View.VISIBLE : View.GONE);
            }


            // Outside TV mode, the row's selected state mirrors model.selected. In TV mode,
            // setModel leaves it untouched and setSelectedState is what changes it.
            if (!CoreUtils.isTvMode())
            {
                itemView.setSelected(SELECTED);
            }


            if (sideLine != null)
            {
                // Every bind resets the side line to transparent. setSelectedState only changes
                // the line's visibility, not its colour.
                sideLine.setBackgroundColor(Color.TRANSPARENT);
            }

            // The screenshot loads asynchronously and only when a URL is present. clearViews and
            // onViewRecycled cancel the request when the row is reused.
            if (screenshot != null && !TextUtils.isEmpty(model.screenshotUrl))
            {
                Picasso.get().load(model.screenshotUrl).into(screenshot);
            }

            if (seekBar != null)
            {
                final long CURRENT_PLAY_MILLIS = model.playPositionMillis;

                // Для идущей сейчас передачи или без сохранённой позиции берём прогресс из модели

                if (!DateUtils.isInRange(System.currentTimeMillis(), model.startTime, model.endTime) && CURRENT_PLAY_MILLIS != Long.MIN_VALUE)
                {
                    seekBar.setProgress(DateUtils.getProgressPercent(model.startTime, model.endTime, CURRENT_PLAY_MILLIS));
                }
                else
                {
                    seekBar.setProgress(model.progress);
                }

                // The secondary layer always comes from the model, whichever branch set the
                // primary progress.
                seekBar.setSecondaryProgress(model.secondaryProgress);
            }

            if (description != null)
            {
                // Empty strings are turned into null, and the view is hidden with GONE, so layouts
                // collapse the missing lines. The genre and release year blocks below follow the
                // same rule.
                final String VALUE = TextUtils.isEmpty(model.description) ? null : model.description;

                description.setText(VALUE);
                description.setVisibility(TextUtils.isEmpty(VALUE) ? View.GONE : View.VISIBLE);
            }

            if (genre != null)
            {
                final String VALUE = TextUtils.isEmpty(model.extraText) ? null : model.extraText;

                genre.setText(VALUE);
                genre.setVisibility(TextUtils.isEmpty(VALUE) ? View.GONE : View.VISIBLE);
            }

            if (releaseYear != null)
            {
                final String VALUE = TextUtils.isEmpty(model.releaseYear) ? null : model.releaseYear;

                releaseYear.setText(VALUE);
                releaseYear.setVisibility(TextUtils.isEmpty(VALUE) ? View.GONE : View.VISIBLE);
            }

            if (imdbRating != null)
            {
                if (model.imdbRating > 0)
                {
                    // The rating is put into the R.string.imdb format and parsed as HTML, so the
                    // resource may carry markup. A rating of 0 or below hides the view instead.
                    imdbRating.setText(HtmlCompat.fromHtml(imdbRating.getContext().getString(R.string.imdb, model.imdbRating), HtmlCompat.FROM_HTML_MODE_LEGACY));
                    imdbRating.setVisibility(View.VISIBLE);
                }
                else
                {
                    imdbRating.setText(null);
                    imdbRating.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Showing the selected state makes the side line visible, and hiding it makes the line
         * GONE. The inner container is only ever hidden here on deselection, never shown on
         * selection.
         */
        public final void setSelectedState(boolean state)
        {
            itemView.setSelected(state);

            if (sideLine != null)
            {
                sideLine.setVisibility(state ? View.VISIBLE : View.GONE);
            }

            if (innerContainer != null && !state)
            {
                innerContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onClick(View v)
        {
            // A null fragment drops the click silently. A fragment that does not implement
            // OnEpgClickListener causes a ClassCastException on the first click.
            if (fragment != null)
            {
                // A row click passes the model's clickAction, while a status icon click passes
                // alternateClickAction, so the same event can trigger two different actions.
                if (v == itemView)
                {
                    ((OnEpgClickListener) fragment).onEventClick(model, model.clickAction);
                }
                else if (v == statusIcon)
                {
                    ((OnEpgClickListener) fragment).onStatusClick(model, model.alternateClickAction);
                }
                else if (v == actionView)
                {
                    ((OnEpgClickListener) fragment).onActionClick(model);
                }
            }
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus)
        {
            // Смена фокуса не обрабатывается
        }
    }
}
