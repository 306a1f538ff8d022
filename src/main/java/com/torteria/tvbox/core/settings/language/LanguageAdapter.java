/*
 * A RecyclerView adapter that shows language rows for a BaseLanguageFragment. submitList stores
 * copies of the models. The view holder draws a selection mark and a readable name for each row. A
 * click applies the choice: for APP it changes the app locales, for the audio types it stores the
 * language. It then resubmits the fragment's rebuilt list through submitList, so the marks follow
 * the click. The fragment field is shared state: the fragment sets it on resume and clears it on
 * pause.
 */
package com.torteria.tvbox.core.settings.language;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.PCSettings;
import com.torteria.tvbox.core.widgets.ObservableListAdapter;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.LanguageDataModel;

import util.support.ViewInflater;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mv.medianet.app.androidtv.R;

public class LanguageAdapter extends ObservableListAdapter<LanguageDataModel, RecyclerView.ViewHolder> {

    /**
     * While null, clicks are ignored.
     */
    public BaseLanguageFragment fragment;

    public LanguageAdapter() {
        super(new DiffItemCallback());
    }

    @Override
    public final long getItemId(int position) {
        // The row id is the model's mId.
        return getItem(position).mId;
    }

    // Submits copies of the passed items instead of the items themselves.
    @Override
    public final void submitList(List list) {
        // A null or empty list clears the adapter.
        if (list == null || list.isEmpty()) {
            super.submitList(null);
            return;
        }

        // Fresh objects leave the previously submitted items untouched, so old and new selection
        // state can still be compared by the diff callback.
        List copyList = new ArrayList<>(list.size());
        for (LanguageDataModel item : (ArrayList<LanguageDataModel>)list) {
            LanguageDataModel copyItem = new LanguageDataModel();
            copyItem.mIsSelected = false;
            copyItem.mId = item.mId;
            copyItem.mLang = item.mLang;
            copyItem.mIsSelected = item.mIsSelected;
            copyList.add(copyItem);
        }
        super.submitList(copyList);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = ViewInflater.inflateLayout(viewGroup,
                CoreUtils.isTvMode() ? R.layout.adapter_item_default_button : R.layout.adapter_item_default_button_mobile_settings,
                viewGroup, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        LanguageDataModel data = getItem(i);
        ((LanguageViewHolder)viewHolder).bind(data);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i, @NonNull List list) {
        // With payloads, each one is bound in order as a LanguageDataModel, so the last one
        // decides what the row shows.
        if (list.isEmpty())
            ((LanguageViewHolder) viewHolder).bind(getItem(i));
        else for (Object payload : list)
            ((LanguageViewHolder) viewHolder).bind((LanguageDataModel) payload);
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        public final ImageView icon;
        public final TextView labelView;
        public final ImageView secondaryIcon;

        public LanguageDataModel languageModel;

        public LanguageViewHolder(@NonNull final View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.menuItemIcon);
            labelView = itemView.findViewById(R.id.menuItemText);
            secondaryIcon = itemView.findViewById(R.id.menuItemSecondaryIcon);
            // The focus listener, and with it bold-on-focus, is attached only in TV mode; clicks
            // work in both modes.
            if (CoreUtils.isTvMode())
                itemView.setOnFocusChangeListener(this);
            itemView.setOnClickListener(this);
        }

        public final void bind(LanguageDataModel data) {
            languageModel = data;

            if (CoreUtils.isTvMode())
                itemView.setBackgroundResource(R.drawable.background_default_button_transparent);

            // In TV mode the selection shows as a radio icon in the leading icon view. On mobile
            // it shows as a checkmark in the secondary icon, which is removed from layout when the
            // row is not selected.
            if (CoreUtils.isTvMode()) {
                @DrawableRes int iconId = languageModel.mIsSelected ? R.drawable.ic_radio_button_checked : R.drawable.ic_radio_button_unchecked;
                if (icon != null) {
                    icon.setImageDrawable(ContextCompat.getDrawable(icon.getContext(), iconId));
                    icon.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (secondaryIcon != null) {
                    if (languageModel.mIsSelected) {
                        secondaryIcon.setImageResource(R.drawable.ic_checkmark);
                        secondaryIcon.setVisibility(View.VISIBLE);
                    }
                    else {
                        secondaryIcon.setImageDrawable(null);
                        secondaryIcon.setVisibility(View.GONE);
                    }
                }
            }
            Context context = labelView.getContext();
            String lang = languageModel.mLang;
            String name;
            // An empty code and the codes "und" and "sys" get fixed string resources. Any other
            // code is turned into the language's own name.
            if (TextUtils.isEmpty(lang))
                name = context.getString(R.string.lang_und);
            else if ("und".equals(lang))
                name = context.getString(R.string.language_menu);
            else if ("sys".equals(lang))
                name = context.getApplicationContext().getString(R.string.language_system);
            else {
                Locale locale = new Locale(lang);
                String displayLanguage = locale.getDisplayLanguage(locale);
                // The first letter is upper-cased using the language's own locale, e.g. "xyz"
                // becomes "Xyz"; an empty name stays empty.
                name = TextUtils.isEmpty(displayLanguage) ? ""
                        : displayLanguage.substring(0, 1).toUpperCase(locale) + displayLanguage.substring(1);
            }
            labelView.setText(name);
        }

        @Override
        public final void onClick(View v) {
            if (fragment != null) {
                boolean updateFragment = false;
                String language = languageModel.mLang;
                // For APP, the first available locale whose ISO3 language equals the code is
                // applied. If none matches, the locales stay unchanged but the list is still
                // rebuilt. "sys" clears the app locales.
                if (fragment.type == BaseLanguageFragment.Type.APP) {
                    if (!"sys".equals(language)) {
                        Locale[] availableLocales = Locale.getAvailableLocales();
                        Locale locale = null;
                        for (Locale item : availableLocales) {
                            if (TextUtils.equals(item.getISO3Language(), language)) {
                                locale = item;
                                break;
                            }
                        }
                        if (locale != null)
                            AppCompatDelegate.setApplicationLocales(LocaleListCompat.create(locale));
                    }
                    else
                        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
                    updateFragment = true;
                }
                else if (fragment.type == BaseLanguageFragment.Type.PRIMARY || fragment.type == BaseLanguageFragment.Type.SECONDARY) {
                    CoreApplication application = CoreApplication.instance;
                    // An empty code is stored as "und".
                    String audioLanguage = TextUtils.isEmpty(language) ? "und" : language;
                    PCSettings settings = application.settings;
                    String key = fragment.type == BaseLanguageFragment.Type.PRIMARY ? "primaryAudioLanguage" : "secondaryAudioLanguage";
                    settings.storage.putValue(audioLanguage, key);
                    application.updateLanguages();
                    updateFragment = true;
                }
                // Rebuilding from the fragment re-reads the new state, so the selection mark moves
                // to the clicked row.
                if (updateFragment)
                    fragment.adapter.submitList(fragment.buildLanguageList());
            }
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            // Losing focus builds a normal variant from the current typeface, so text made bold on
            // focus returns to its normal weight.
            if (hasFocus)
                labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
            else
                labelView.setTypeface(Typeface.create(labelView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
        }
    }

}
