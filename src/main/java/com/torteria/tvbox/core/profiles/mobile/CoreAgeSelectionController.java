/*
 * Drives a four-option age grid found in the given view tree, writes the chosen bracket to the
 * profile as an age and puts a checkmark on that option. The constructor builds the adapter and
 * divider and then registers for lifecycle events. onResume attaches them to the grid and checks
 * the option matching the stored age, onPause detaches them, and onDestroy unregisters. Clicks
 * come back through onItemClick, which stores the age and redraws through showAgeChoices, so every
 * click and every resume rebuilds all four items.
 */
package com.torteria.tvbox.core.profiles.mobile;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;

import util.support.ViewInflater;

import java.util.ArrayList;

import mv.medianet.app.androidtv.R;

public class CoreAgeSelectionController
    implements MenuItemAdapter.OnMenuClickListener, DefaultLifecycleObserver
{
    public final Lifecycle lifecycle;
    public final ProfileDataModel profile;
    public RecyclerView ageGrid;
    public MenuItemAdapter adapter;
    public RecyclerItemDivider itemDivider;

    /**
     * The observer is registered last so that the grid, divider and adapter already exist when a
     * lifecycle callback arrives; if the lifecycle is already resumed, androidx delivers onResume
     * during addObserver itself.
     */
    public CoreAgeSelectionController(@NonNull Lifecycle lifecycle, @NonNull View awareRoot, @NonNull ProfileDataModel profile)
    {
        this.ageGrid     = null;
        this.adapter     = null;
        this.itemDivider = null;

        this.lifecycle = lifecycle;
        this.profile   = profile;

        // The grid stays null if the view tree has no view with this id, and each lifecycle
        // callback checks for that before touching it.
        ageGrid          = awareRoot.findViewById(R.id.profileAgeSelectionGrid);
        itemDivider      = new RecyclerItemDivider(RecyclerView.VERTICAL, 0, ResourcesCompat.getDrawable(awareRoot.getContext().getResources(), R.drawable.settings_grid_item_divider, null));
        adapter          = new MenuItemAdapter(false);

        lifecycle.addObserver(this);
    }

    /**
     * Maps the clicked title to an age that onResume maps back to the same option: infants 6
     * (under 7), children 13 (under 14), teenagers 17 (under 18), allow all 0. Any other title
     * leaves the age unchanged, and the redraw that follows then checks no option.
     */
    @Override
    public final void onItemClick(@NonNull MenuItemDataModel item)
    {
        @StringRes
        int clickedID = item.titleId;

        if (clickedID == R.string.age_choice_infants)
            profile.setAge(6);
        else if (clickedID == R.string.age_choice_children)
            profile.setAge(13);
        else if (clickedID == R.string.age_choice_teenagers)
            profile.setAge(17);
        else if (clickedID == R.string.age_choice_allow_all)
            profile.setAge(0);

        // Refresh the choice-check
        showAgeChoices(clickedID);
    }

    // Attaches the adapter and shows the profile's current age choice
    @Override
    public final void onResume(@NonNull LifecycleOwner owner)
    {
        if (ageGrid != null)
        {
            ageGrid.setAdapter(adapter);

            if (itemDivider != null)
                ageGrid.addItemDecoration(itemDivider);

            // The listener is set here and cleared in onPause, so clicks reach this controller
            // only while the grid shows the adapter.
            adapter.onMenuClickListener = this;

            // Set current age choice
            if (profile != null)
            {
                // -1, 0 and 18 or more all count as unrestricted, and the remaining tests depend
                // on their order; for example, age 10 fails the first two tests and lands on
                // children.
                if (profile.age == -1 || profile.age == 0 || profile.age >= 18)
                    showAgeChoices(R.string.age_choice_allow_all);
                else if (profile.age < 7)
                    showAgeChoices(R.string.age_choice_infants);
                else if (profile.age < 14)
                    showAgeChoices(R.string.age_choice_children);
                else if (profile.age < 18)
                    showAgeChoices(R.string.age_choice_teenagers);
            }
        }
    }

    /**
     * Rebuilds the four options in a fixed order (infants, children, teenagers, allow all) and
     * gives the checkmark only to the one whose title equals checkedID. Each option after the
     * first is filled on the builder returned by the previous add, and the last one is only added.
     */
    public final void showAgeChoices(@StringRes int checkedID)
    {
        ArrayList<MenuItemDataModel> optionsList = new ArrayList<>();
        MenuItemDataModel.Builder option = new MenuItemDataModel.Builder();

        option.titleId = R.string.age_choice_infants;
        option.viewType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS;
        option.contentDescriptionId = R.string.content_description_age_choice_infants;
        if (checkedID == R.string.age_choice_infants)
            option.secondaryIconId = R.drawable.ic_checkmark;
        option = ViewInflater.addMenuItemAndNewBuilder(option, optionsList);

        option.titleId = R.string.age_choice_children;
        option.viewType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS;
        option.contentDescriptionId = R.string.content_description_age_choice_children;
        if (checkedID == R.string.age_choice_children)
            option.secondaryIconId = R.drawable.ic_checkmark;
        option = ViewInflater.addMenuItemAndNewBuilder(option, optionsList);

        option.titleId = R.string.age_choice_teenagers;
        option.viewType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS;
        option.contentDescriptionId = R.string.content_description_age_choice_teens;
        if (checkedID == R.string.age_choice_teenagers)
            option.secondaryIconId = R.drawable.ic_checkmark;
        option = ViewInflater.addMenuItemAndNewBuilder(option, optionsList);

        option.titleId = R.string.age_choice_allow_all;
        option.viewType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS;
        option.contentDescriptionId = R.string.content_description_age_choice_unrestricted;
        if (checkedID == R.string.age_choice_allow_all)
            option.secondaryIconId = R.drawable.ic_checkmark;
        ViewInflater.addMenuItem(option, optionsList);

        // The whole list is resubmitted on each call, so the checkmark moves by replacing the
        // adapter's items, not by editing one of them.
        adapter.submitList(optionsList);
    }

    // Detaches the adapter and the divider from the grid
    @Override
    public final void onPause(@NonNull LifecycleOwner owner)
    {
        if (ageGrid != null)
        {
            // Removing the decoration here pairs with the add in onResume; without it, each resume
            // would add the divider to the grid once more.
            ageGrid.setAdapter(null);

            if (itemDivider != null)
                ageGrid.removeItemDecoration(itemDivider);

            adapter.onMenuClickListener = null;
        }
    }

    // Stops observing the lifecycle and drops the divider
    @Override
    public final void onDestroy(@NonNull LifecycleOwner owner)
    {
        if (lifecycle != null)
            lifecycle.removeObserver(this);

        // Once this is cleared, a later onResume attaches the adapter without a divider, because
        // the null check there skips it.
        itemDivider = null;
    }
}
