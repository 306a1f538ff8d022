/*
 * Profile grid whose list and add control are offered only when the active profile is master; the
 * add control calls openNewProfile. Any other active profile is passed straight to
 * onProfileClicked as a new model built from it. onPrepareLayout adjusts the base class's views,
 * setProfiles fills the adapter made in onCreate, and the focus listener keeps either the add
 * control or the selected profile highlighted, never both.
 */
package com.torteria.tvbox.core.profiles.modification;

import app.filters.GenreIdPredicate;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.profiles.BaseProfileSelectionFragment;
import com.torteria.tvbox.core.profiles.ProfileAdapter;
import com.torteria.tvbox.models.AvatarDataModel;
import com.torteria.tvbox.models.ProfileDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

public abstract class CoreProfileModificationSelectionFragment
        extends BaseProfileSelectionFragment
        implements View.OnFocusChangeListener, View.OnClickListener
{
    /*
     * Override necessary
     */

    public abstract void openNewProfile();

    @Override
    public final void onPrepareLayout()
    {
        CoreApplication application = CoreApplication.instance;
        if (application.profileManager.getActiveProfile().master)
        {
            if (addContainer != null)
            {
                addContainer.setVisibility(View.VISIBLE);
                addContainer.setOnClickListener(this);
            }

            if (CoreUtils.isTvMode())
            {
                titleView.setVisibility(View.VISIBLE);
                companyLogo.setVisibility(View.GONE);

                addContainer.setOnFocusChangeListener(this);

                // In TV mode the add control takes a column beside the grid, so the width left for
                // profiles loses one image plus two margins. With width 1920, image 200 and margin
                // 40 this gives 1920 - 240 - 40 = 1640, and the grid gets a margin of 280 on its
                // right side, or its left side in right-to-left layouts.
                screenWidth = screenWidth - (profileImageSize + gridHorizontalMargin) - gridHorizontalMargin;

                ConstraintLayout.LayoutParams gridParameters = (ConstraintLayout.LayoutParams)gridView.getLayoutParams();

                if (CoreUtils.isRtl())
                    gridParameters.leftMargin = profileImageSize + 2 * gridHorizontalMargin;
                else
                    gridParameters.rightMargin = profileImageSize + 2 * gridHorizontalMargin;

                gridView.setLayoutParams(gridParameters);
            }
            else
            {
                titleView.setVisibility(View.GONE);
            }
        }
        else
        {
            // Without a master profile, go straight to the active profile
            onProfileClicked(new ProfileDataModel(application.profileManager.getActiveProfile()));
        }
    }

    @Override
    public final void setProfiles(List<ProfileDataModel> profiles)
    {
        // A null or empty list leaves the grid exactly as it was.
        if (profiles != null && !profiles.isEmpty())
        {
            ArrayList<ProfileDataModel> profilesForDisplay = new ArrayList<>(profiles.size());
            // The adapter receives a new model built from each entry rather than the caller's own
            // instances.
            for (ProfileDataModel profile : profiles)
                profilesForDisplay.add(new ProfileDataModel(profile));

            if (CoreUtils.isTvMode())
                updateGridWidth(profilesForDisplay.size());

            if (adapter != null)
            {
                // Pseudo entry for creating a new profile
                if (!CoreUtils.isTvMode() && !profilesForDisplay.stream().anyMatch(new GenreIdPredicate(0)))
                    profilesForDisplay.add(new ProfileDataModel(1047261, false, new AvatarDataModel(), 0, getString(R.string.profile_create_new), null, false, 0, 0, false));

                // The span is computed after the create entry may have been added outside TV mode,
                // so it counts that entry. The entry is skipped when any profile already matches
                // GenreIdPredicate(0).
                updateGridSpan(profilesForDisplay.size());
                adapter.submitList(profilesForDisplay);
            }
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The adapter is created once per fragment, before any view exists, and its flag is the
        // opposite of TV mode.
        adapter = new ProfileAdapter(!CoreUtils.isTvMode());
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        // These listeners are set again only when onPrepareLayout runs with a master active
        // profile.
        if (addContainer != null)
        {
            addContainer.setOnClickListener(null);
            addContainer.setOnFocusChangeListener(null);
        }
    }

    @Override
    public final void onClick(View view)
    {
        // Only the add control reacts; any other view routed to this listener is ignored.
        if (view == addContainer)
            openNewProfile();
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus)
    {
        // The add control's selected state mirrors its focus.
        addContainer.setSelected(hasFocus);

        // The selected profile stays highlighted only while the add button has no focus
        if (selectedHolder == null)
            return;

        View selectedItem = selectedHolder.itemView;
        if (hasFocus)
            selectedItem.setSelected(false);
        else
            selectedItem.setSelected(true);
    }
}
