/*
 * Shows a list of menu entries in a RecyclerView, one row per MenuItemDataModel. Each row's layout
 * is picked from the item's view type, and bind then applies the title, font, icons, switch,
 * sub-text, spinner and selection state. submitList passes every incoming item through a Builder
 * and ViewInflater.addMenuItem into a new list before handing it to the diffing base class. Rows
 * report clicks through onMenuClickListener and react to focus only in TV mode. The holders read
 * the adapter fields: focusDisabled when a holder is built, buttonLayoutOverride when a view is
 * created, and epgFragment on each focus change.
 */
package com.torteria.tvbox.core;

import static com.torteria.tvbox.models.MenuItemDataModel.Font.AEROPORT_BOLD;
import static com.torteria.tvbox.models.MenuItemDataModel.Font.AEROPORT_ITALIC;
import static com.torteria.tvbox.models.MenuItemDataModel.Font.AEROPORT_MEDIUM;
import static com.torteria.tvbox.models.MenuItemDataModel.Font.AEROPORT_REGULAR;
import static com.torteria.tvbox.models.MenuItemDataModel.Font.DEFAULT;
import static com.torteria.tvbox.models.MenuItemDataModel.Font.MONTSERRAT_BOLD;
import static com.torteria.tvbox.models.MenuItemDataModel.Font.MONTSERRAT_ITALIC;
import static com.torteria.tvbox.models.MenuItemDataModel.Font.MONTSERRAT_MEDIUM;
import static com.torteria.tvbox.models.MenuItemDataModel.Font.MONTSERRAT_REGULAR;
import static com.torteria.tvbox.models.MenuItemDataModel.Font.ROBOTO_BOLD;
import static com.torteria.tvbox.models.MenuItemDataModel.Font.ROBOTO_ITALIC;
import static com.torteria.tvbox.models.MenuItemDataModel.Font.ROBOTO_MEDIUM;
import static com.torteria.tvbox.models.MenuItemDataModel.Font.ROBOTO_REGULAR;
import static com.torteria.tvbox.models.MenuItemDataModel.ViewTypes.DEFAULT_BUTTON;
import static com.torteria.tvbox.models.MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_COLOR;
import static com.torteria.tvbox.models.MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_MATCH_WIDTH;
import static com.torteria.tvbox.models.MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
import static com.torteria.tvbox.models.MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT_MATCH_WIDTH;
import static com.torteria.tvbox.models.MenuItemDataModel.ViewTypes.MOBILE_SETTINGS_SWITCH;
import static com.torteria.tvbox.models.MenuItemDataModel.ViewTypes.TV_PROFILE_STEP;
import static com.torteria.tvbox.models.MenuItemDataModel.ViewTypes.TV_PROFILE_STEP_EDIT;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.core.widgets.ExtendedConstraintLayout;
import com.torteria.tvbox.core.widgets.ObservableListAdapter;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.MenuItemDataModel.Font;
import com.torteria.tvbox.models.MenuItemDataModel.ViewTypes;

import util.support.ViewInflater;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

public class MenuItemAdapter extends ObservableListAdapter<MenuItemDataModel, MenuItemAdapter.MenuItemViewHolder> {

    /**
     * Called with the holder's current item when a row, or a row's switch, is clicked.
     */
    public interface OnMenuClickListener {
        void onItemClick(MenuItemDataModel menuItem);
    }

    /**
     * Any of these child views may be missing from the inflated layout, so every use below checks
     * it for null first.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnClickListener {

        public View rootView = null;

        public ProgressBar spinner = null;
        public TextView titleText = null;
        public ImageView icon = null;
        public TextView subText = null;
        public ImageView secondaryIcon = null;
        public SwitchCompat toggleSwitch = null;

        public Group hideGroup = null;

        /**
         * Set by bind and read by the focus and click handlers, so they act on whatever item the
         * row shows now; it is null before the first bind.
         */
        public MenuItemDataModel currentItem = null;

        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.menuItemRoot);
            spinner = itemView.findViewById(R.id.menuItemSpinner);
            titleText = itemView.findViewById(R.id.menuItemText);
            icon = itemView.findViewById(R.id.menuItemIcon);
            secondaryIcon = itemView.findViewById(R.id.menuItemSecondaryIcon);
            toggleSwitch = itemView.findViewById(R.id.menuItemSwitch);
            subText = itemView.findViewById(R.id.menuItemSubText);
            hideGroup = itemView.findViewById(R.id.menuItemHideGroup);

            // With focus disabled the row can take neither focus nor clicks, and the two checks
            // below attach no focus or click listener.
            if (focusDisabled) {
                itemView.setFocusable(false);
                itemView.setFocusableInTouchMode(false);
                itemView.setClickable(false);
            }

            // Focus handling is attached only in TV mode, where focus drives the bold title and
            // the EPG action text.
            if (tvMode && !focusDisabled) {
                itemView.setOnFocusChangeListener(this);
            }

            if (!focusDisabled) {
                itemView.setOnClickListener(this);
            }

            // The switch shares the row's click handler, so toggling it reports the item to
            // onMenuClickListener, even when focusDisabled is set.
            if (toggleSwitch != null) {
                toggleSwitch.setOnClickListener(this);
            }
        }

        /**
         * Holders are recycled, so most branches both set and reset their view. Background,
         * match-parent width, max lines, title typeface, content description and activated state
         * are only written for certain items and are never cleared, so a reused row keeps whatever
         * an earlier item set for these.
         */
        public final void bind(final @NonNull MenuItemDataModel payload) {
            final boolean tvMode = MenuItemAdapter.this.tvMode;
            currentItem = payload;
            final ViewTypes viewType = currentItem.viewType;


            // matchWidth covers the two match-width variants, and defaultButton covers all four
            // default button variants.
            final boolean matchWidth = viewType == DEFAULT_BUTTON_MATCH_WIDTH ||
                    viewType == DEFAULT_BUTTON_TRANSPARENT_MATCH_WIDTH;
            final boolean defaultButton = viewType == DEFAULT_BUTTON ||
                    viewType == DEFAULT_BUTTON_TRANSPARENT ||
                    viewType == DEFAULT_BUTTON_MATCH_WIDTH ||
                    viewType == DEFAULT_BUTTON_TRANSPARENT_MATCH_WIDTH;
            // Off TV, a plain DEFAULT_BUTTON row also mirrors selected into its activated state,
            // as done further down.
            final boolean mobileSetting = !tvMode;
            final boolean mobileSettingButton = mobileSetting & viewType == DEFAULT_BUTTON;
            final boolean mobileSettingButtonActivatable = mobileSettingButton;


            // DEFAULT_BUTTON and its match-width variant get the opaque drawable; the two
            // transparent variants get the transparent one.
            if (defaultButton) {
                itemView.setBackgroundResource((viewType == DEFAULT_BUTTON ||
                        viewType == DEFAULT_BUTTON_MATCH_WIDTH) ?
                        R.drawable.background_default_button :
                        R.drawable.background_default_button_transparent);
            }

            // In TV mode a TV_PROFILE_STEP row shows hideGroup, while a TV_PROFILE_STEP_EDIT row
            // hides it.
            if (tvMode && (viewType == TV_PROFILE_STEP || viewType == TV_PROFILE_STEP_EDIT)) {
                int visibility = viewType == TV_PROFILE_STEP ? View.VISIBLE : View.GONE;

                if (hideGroup != null) {
                    hideGroup.setVisibility(visibility);
                }
            }

            // Width is forced to MATCH_PARENT on the row's current layout params, which are then
            // set back so the view lays out again.
            if (matchWidth) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                itemView.setLayoutParams(layoutParams);
            }

            // A maxLines of zero or less leaves the layout's own line limit in place.
            if (currentItem.maxLines > 0 && titleText != null) {
                titleText.setMaxLines(currentItem.maxLines);
            }

            if (titleText != null) {
                Font font = currentItem.font;

                // DEFAULT keeps the typeface from the layout, and every other value maps to a
                // bundled font resource, with roboto_regular for a value not listed. For example,
                // AEROPORT_ITALIC loads aeroport_regular_italic.
                if (font != DEFAULT) {
                    int fontId = R.font.roboto_regular;

                    if (font == DEFAULT || font == ROBOTO_REGULAR) {
                        fontId = R.font.roboto_regular;
                    } else if (font == ROBOTO_BOLD) {
                        fontId = R.font.roboto_bold;
                    } else if (font == ROBOTO_ITALIC) {
                        fontId = R.font.roboto_italic;
                    } else if (font == ROBOTO_MEDIUM) {
                        fontId = R.font.roboto_medium;
                    } else if (font == MONTSERRAT_REGULAR) {
                        fontId = R.font.montserrat_regular;
                    } else if (font == MONTSERRAT_BOLD) {
                        fontId = R.font.montserrat_bold;
                    } else if (font == MONTSERRAT_ITALIC) {
                        fontId = R.font.montserrat_italic;
                    } else if (font == MONTSERRAT_MEDIUM) {
                        fontId = R.font.montserrat_medium;
                    } else if (font == AEROPORT_REGULAR) {
                        fontId = R.font.aeroport_regular;
                    } else if (font == AEROPORT_BOLD) {
                        fontId = R.font.aeroport_bold;
                    } else if (font == AEROPORT_ITALIC) {
                        fontId = R.font.aeroport_regular_italic;
                    } else if (font == AEROPORT_MEDIUM) {
                        fontId = R.font.aeroport_medium;
                    }

                    // If the font resource is missing or getFont returns null, the title keeps its
                    // current typeface.
                    try {
                        Typeface typeface = ResourcesCompat.getFont(titleText.getContext(), fontId);

                        if (typeface != null) {
                            titleText.setTypeface(typeface);
                        }
                    } catch (Resources.NotFoundException e) {
                        // ignored.
                    }
                }

                titleText.setText(currentItem.titleId);
            }
            // Switch rows never show the leading icon. Other rows show it only when iconId is
            // non-zero; otherwise the drawable is cleared so the last item's image can't linger.
            if (icon != null) {
                int iconId = currentItem.iconId;

                if (currentItem.viewType == MOBILE_SETTINGS_SWITCH || iconId == 0) {
                    icon.setImageDrawable(null);
                    icon.setVisibility(View.GONE);
                } else {
                    icon.setImageResource(iconId);
                    icon.setVisibility(View.VISIBLE);
                }

                if (currentItem.contentDescriptionId != 0) {
                    icon.setContentDescription(icon.getContext().getString(currentItem.contentDescriptionId));
                }
            }
            // The switch shows the selected flag and is visible only on MOBILE_SETTINGS_SWITCH
            // rows.
            if (toggleSwitch != null) {
                toggleSwitch.setChecked(currentItem.selected);
                toggleSwitch.setVisibility(currentItem.viewType == MOBILE_SETTINGS_SWITCH ? View.VISIBLE : View.GONE);
            }
            // A secondaryIconId of zero hides the secondary icon.
            if (secondaryIcon != null) {
                secondaryIcon.setImageResource(currentItem.secondaryIconId);
                secondaryIcon.setVisibility(currentItem.secondaryIconId == 0 ? View.GONE : View.VISIBLE);
            }
            itemView.setSelected(currentItem.selected);
            // Sub-text uses the string resource subTextId first and the plain text second, and is
            // cleared and hidden when neither is set. TV_PROFILE_STEP_EDIT rows always hide it.
            // For example, subTextId 0 with text "Auto" shows "Auto".
            if (subText != null) {
                @StringRes int subTextId = currentItem.subTextId;
                String text = currentItem.text;

                if (subTextId != 0 && currentItem.viewType != TV_PROFILE_STEP_EDIT) {
                    subText.setText(subTextId);
                    subText.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(text) && currentItem.viewType != TV_PROFILE_STEP_EDIT) {
                    subText.setText(text);
                    subText.setVisibility(View.VISIBLE);
                } else {
                    subText.setText(null);
                    subText.setVisibility(View.GONE);
                }
            }
            // This runs only for a mobile DEFAULT_BUTTON row.
            if (mobileSettingButtonActivatable) {
                itemView.setActivated(currentItem.selected);
            }
            // Danger styling is switched off on every bind.
            if (itemView instanceof ExtendedConstraintLayout) {
                ExtendedConstraintLayout extendedConstraintLayout = (ExtendedConstraintLayout) itemView;

                extendedConstraintLayout.setStateDanger(false);
            }
            // For profile steps, the activated state follows enabled rather than selected.
            if (currentItem.viewType == TV_PROFILE_STEP) {
                itemView.setActivated(currentItem.enabled);
            }
            // Removes any background tint from the root, so the color button's drawable shows its
            // own colours.
            if (currentItem.viewType == DEFAULT_BUTTON_COLOR && rootView != null) {
                rootView.setBackgroundTintList(null);
            }
            // The spinner is visible exactly while the item is expanded.
            if (spinner != null) {
                spinner.setVisibility(currentItem.expanded ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            if (epgFragment != null) {
                TextView actionText = epgFragment.selectedActionView;

                if (actionText != null) {
                    if (hasFocus) {
                        actionText.setText(currentItem.getStableId());
                    } else {
                        actionText.setText(null);
                    }
                }
            }

            if (currentItem.viewType == MenuItemDataModel.ViewTypes.EPG_CONTENT_ACTION) {
                itemView.setSelected(hasFocus);
            }

            if (titleText != null && !currentItem.focusable) {
                if (hasFocus) {
                    titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
                } else {
                    Typeface tf = Typeface.create(titleText.getTypeface(), Typeface.NORMAL);

                    titleText.setTypeface(tf, Typeface.NORMAL);
                }
            }
        }

        @Override
        public final void onClick(View v) {
            if (onMenuClickListener != null) {
                onMenuClickListener.onItemClick(currentItem);
            }
        }
    }



    public OnMenuClickListener onMenuClickListener = null;
    public final boolean tvMode;
    /**
     * Read at every focus change, so it can be set or cleared at any time.
     */
    public CoreEpgFragment epgFragment = null;
    /**
     * Read only in the holder constructor, so it must be set before views are created.
     */
    public boolean focusDisabled = false;
    /**
     * Layout resource used for view type ordinal 10 when non-zero; the default button layout is
     * used when it is zero.
     */
    public int buttonLayoutOverride = 0;

    /**
     * tvMode is fixed for the adapter's lifetime. It decides whether focus listeners are attached
     * and whether the mobile button rules in bind apply.
     */
    public MenuItemAdapter(boolean tvMode) {
        super(new DiffItemCallback<MenuItemDataModel>());
        this.tvMode = tvMode;
    }

    /**
     * RecyclerView uses this id to track rows when stable ids are enabled.
     */
    @Override
    public final long getItemId(int position) {
        return getItem(position).getStableId();
    }

    /**
     * The view type is the enum ordinal, so reordering the ViewTypes constants changes which
     * layout onCreateViewHolder inflates.
     */
    @Override
    public final int getItemViewType(int position) {
        return getItem(position).viewType.ordinal();
    }

    @Override
    public final void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position) {
        MenuItemDataModel payload = getItem(position);

        holder.bind(payload);
    }

    @Override
    public final void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            MenuItemDataModel payload = getItem(position);

            holder.bind(payload);
        } else {
            for (Object obj : payloads) {
                holder.bind((MenuItemDataModel) obj);
            }
        }
    }

    @NonNull
    @Override
    public final MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @LayoutRes int layoutId = R.layout.ref_layout_default_button;

        // view types are ordinals of MenuItemDataModel.ViewTypes
        if (viewType == 9) {
            layoutId = R.layout.adapter_item_default_color_button;
        } else if (viewType == 5 || viewType == 6) {
            layoutId = R.layout.adapter_item_default_button_mobile_settings;
        } else if (viewType == 7 || viewType == 8) {
            layoutId = R.layout.adapter_item_profile_step;
        } else if (viewType == 10) {
            layoutId = buttonLayoutOverride == 0 ? R.layout.ref_layout_default_button : buttonLayoutOverride;
        } else if (viewType == 0) {
            layoutId = R.layout.adapter_item_epg_content_action;
        }

        View root = ViewInflater.inflateLayout(parent, layoutId, parent, false);

        return new MenuItemViewHolder(root);
    }

    @Override
    public final void submitList(List<MenuItemDataModel> list) {
        if (list != null && !list.isEmpty()) {
            ArrayList<MenuItemDataModel> options = new ArrayList<>(list.size());

            for (MenuItemDataModel mi : list) {
                ViewInflater.addMenuItem(new MenuItemDataModel.Builder(mi), options);
            }

            super.submitList(options);
        } else {
            super.submitList(list);
        }
    }
}
