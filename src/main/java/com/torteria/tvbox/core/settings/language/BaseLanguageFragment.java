/*
 * A fragment that lists language choices and marks the selected one. Which list it shows depends
 * on its type: app UI language, or primary or secondary audio language. onCreate makes the adapter
 * and divider once. onCreateView finds the views. onResume attaches the adapter, sets the label
 * and submits a fresh list from buildLanguageList, then focuses the first row. onPause undoes that
 * attachment. The adapter's click handler writes the choice and calls back into buildLanguageList
 * through the fragment reference set here, so the marks follow each click.
 */
package com.torteria.tvbox.core.settings.language;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.LanguageDataModel;

import java.util.ArrayList;

import mv.medianet.app.androidtv.R;

public class BaseLanguageFragment extends Fragment {

    public RecyclerView recyclerView = null;
    public LanguageAdapter adapter = null;
    public TextView label = null;
    public RecyclerItemDivider itemDivider = null;

    public enum Type {
        APP,
        PRIMARY,
        SECONDARY
    }
    public final Type type;

    /**
     * The framework re-creates fragments through a public no-argument constructor. This one
     * defaults to APP, and subclasses pass their own type in theirs.
     */
    public BaseLanguageFragment() {
        type = Type.APP;
    }

    public BaseLanguageFragment(Type type) {
        this.type = type;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per instance rather than per view, so onResume and onPause can attach and
        // detach the same adapter and divider on every resume cycle.
        adapter = new LanguageAdapter();
        itemDivider = new RecyclerItemDivider(1, 0,
                ResourcesCompat.getDrawable(getResources(), R.drawable.settings_grid_item_divider, null));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ref_layout_base_language, container, false);

        recyclerView = view.findViewById(R.id.settingsGrid);
        label = view.findViewById(R.id.settingsLabel);

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        adapter = null;
        itemDivider = null;
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Mirrors onResume step for step, so the divider is never added twice. Clearing
        // adapter.fragment makes later clicks on stale rows do nothing.
        if (recyclerView != null) {
            if (!CoreUtils.isTvMode())
                recyclerView.removeItemDecoration(itemDivider);
            recyclerView.setAdapter(null);
            adapter.submitList(null);
            adapter.fragment = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (label != null) {
            if (type == Type.APP)
                label.setText(R.string.language_app);
            else if (type == Type.PRIMARY)
                label.setText(R.string.language_primary);
            else if (type == Type.SECONDARY)
                label.setText(R.string.language_secondary);
        }

        if (recyclerView != null) {
            if (!CoreUtils.isTvMode())
                recyclerView.addItemDecoration(itemDivider);
            // The adapter gets its fragment reference here so its click handler can rebuild this
            // list after a choice.
            recyclerView.setAdapter(adapter);
            adapter.fragment = this;
            // The focus request is posted so it runs after layout. Until a row is laid out,
            // findViewHolderForAdapterPosition returns null and nothing is focused.
            adapter.submitList(buildLanguageList(), () -> {
                if (recyclerView != null && recyclerView.getChildCount() > 0)
                    recyclerView.post(() -> {
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
                        if (holder != null)
                            holder.itemView.requestFocus();
                    });
            });
        }
    }

    /**
     * Returns LanguageDataModel rows, with the selection worked out from current state. For APP:
     * "sys" is selected when no app locales are set. Otherwise the row whose code equals the UI's
     * ISO3 language is selected, e.g. locales set with UI language "eng" selects only "eng". For
     * the audio types, the row equal to the stored default is selected. If the stored value
     * matches none of the codes, no row is selected.
     */
    public final ArrayList buildLanguageList() {
        ArrayList models = new ArrayList<>();
        if (type == Type.APP) {
            LocaleListCompat appLocales;
            // Without an AppCompatActivity the locales count as empty, which makes "sys" the
            // selected row.
            if (getActivity() instanceof AppCompatActivity)
                appLocales = AppCompatDelegate.getApplicationLocales();
            else
                appLocales = LocaleListCompat.getEmptyLocaleList();

            LanguageDataModel systemModel = new LanguageDataModel("sys");
            systemModel.mIsSelected = appLocales.isEmpty();
            models.add(systemModel);

            String[] appLanguages = new String[] { "eng" };
            String uiLanguage = LangUtils.getLocaleIso3Language(getContext());
            for (String appLanguage : appLanguages) {
                LanguageDataModel model = new LanguageDataModel(appLanguage);
                model.mIsSelected = TextUtils.equals(uiLanguage, appLanguage) && !appLocales.isEmpty();
                models.add(model);
            }
        }
        else if (type == Type.PRIMARY || type == Type.SECONDARY) {
            String[] audioLanguages = new String[] { "und", "eng", "div" };
            // The argument is true for PRIMARY and false for SECONDARY, picking which stored
            // default to compare against.
            String selectedAudioLanguage = CoreApplication.instance.settings.getDefaultLanguage(type == Type.PRIMARY);
            for (String language : audioLanguages) {
                LanguageDataModel model = new LanguageDataModel(language);
                model.mIsSelected = language.equals(selectedAudioLanguage);
                models.add(model);
            }
        }
        return models;
    }

}
