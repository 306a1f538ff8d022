/*
 * Hosts the TV profile menu and a nested navigation graph of four screens (details,
 * administration, review and delete) and keeps the two in step. A menu click is mapped by its
 * title string to a screen and a pop-to action. Whenever the nested graph changes screen, the menu
 * is refilled from the new destination, so the highlighted entry also follows navigation done from
 * inside the screens. Leaving goes through the activity's main navigation host instead, back to
 * settings.
 */
package com.torteria.tvbox.profile.tv;

import android.os.Bundle;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.profiles.tv.CoreMainProfileFragment;
import com.torteria.tvbox.models.MenuItemDataModel;

import mv.medianet.app.androidtv.R;

public class MainProfileFragment extends CoreMainProfileFragment {
	@Override
	public final void onItemClick(MenuItemDataModel data) {
		ActionOnlyNavDirections nav_direction = null;
		// -1 remains only when the title matches none of the four entries; nav_direction then also
		// stays null and nothing happens.
		int destination = -1;

		int title_id = data.titleId;
		if (title_id == R.string.tv_profile_menu_profile_details) {
			destination = R.id.tvProfileDetailsFragment;
			nav_direction = new ActionOnlyNavDirections(R.id.action_pop_to_tv_profile_details_fragment);
		}
		else if (title_id == R.string.tv_profile_menu_administration) {
			destination = R.id.tvProfileAdministrationFragment;
			nav_direction = new ActionOnlyNavDirections(R.id.action_pop_to_tv_profile_administration_fragment);
		}
		else if (title_id == R.string.tv_profile_menu_review) {
			destination = R.id.tvProfileReviewFragment;
			nav_direction = new ActionOnlyNavDirections(R.id.action_pop_to_tv_profile_review_fragment);
		}
		else if (title_id == R.string.tv_profile_menu_delete) {
			destination = R.id.tvProfileDeleteFragment;
			nav_direction = new ActionOnlyNavDirections(R.id.action_pop_to_tv_profile_delete_fragment);
		}

        // Navigation is skipped when the chosen screen is already the current destination, so
        // clicking the entry of the open screen neither pushes nor pops anything.
        if ((navController != null) && (nav_direction != null)
				&& (navController.getCurrentDestination() != null) && (navController.getCurrentDestination().getId() != destination)
		) {
        	navigate(nav_direction);
		}
	}

	@Override
	public final void onDestinationChanged
	(
		NavController controller,
		NavDestination destination,
		Bundle arguments
	) {
		int destinationId = destination.getId();
        // Each of the four destinations is mapped back to the title of its menu entry; any other
        // destination leaves the menu as it is.
        if (destinationId == R.id.tvProfileDetailsFragment) {
			populateMenu(R.string.tv_profile_menu_profile_details);
		}
        else if (destinationId == R.id.tvProfileAdministrationFragment) {
			populateMenu(R.string.tv_profile_menu_administration);
		}
        else if (destinationId == R.id.tvProfileReviewFragment) {
			populateMenu(R.string.tv_profile_menu_review);
		}
        else if (destinationId == R.id.tvProfileDeleteFragment) {
			populateMenu(R.string.tv_profile_menu_delete);
		}
	}

	@Override
	public final void exitProfileScreen() {
		// Uses the activity-level controller of navFragment, not the nested one; inclusive false
		// keeps settingsFragment on the stack and shows it.
		Navigation.findNavController(requireActivity(), R.id.navFragment).popBackStack(R.id.settingsFragment, false);
	}

	@Override
	public final void setupNavigation() {
		// Expects navController to be set before this is called; setGraph replaces whatever graph
		// it held.
		NavGraph graph = navController.getNavInflater().inflate(R.navigation.tv_profile_graph);
		navController.setGraph(graph, null);
	}
}
