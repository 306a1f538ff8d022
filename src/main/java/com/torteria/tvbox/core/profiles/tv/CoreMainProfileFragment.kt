/*
 * Base for TV profile screens that pair a step menu grid with a navigation container: subclasses
 * supply setupNavigation and exitProfileScreen, while this class owns the view lookups, the menu
 * adapter and the back handling. onCreate and onCreateView build the adapter, onResume attaches
 * it, the back callback and the destination listener, and onPause detaches them again, so the
 * screen reacts to clicks, back presses and navigation only while resumed. populateMenu fills the
 * grid with numbered steps: in the isNewProfile mode every step stays usable, otherwise the
 * selected step and those after it are disabled.
 */
package com.torteria.tvbox.core.profiles.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentContainerView
import androidx.leanback.widget.VerticalGridView
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.torteria.tvbox.core.CoreApplication
import com.torteria.tvbox.core.MenuItemAdapter
import com.torteria.tvbox.core.helper.CoreUtils
import com.torteria.tvbox.models.MenuItemDataModel
import util.support.ViewInflater
import mv.medianet.app.androidtv.R

abstract class CoreMainProfileFragment : BaseProfileFragment(), MenuItemAdapter.OnMenuClickListener,
	NavController.OnDestinationChangedListener {

	var titleView: TextView? = null
	var editNameView: TextView? = null
	var navigationContainer: FragmentContainerView? = null
	var menuGrid: VerticalGridView? = null

	var menuAdapter: MenuItemAdapter? = null

	abstract fun setupNavigation()
	abstract fun exitProfileScreen()

	override fun onItemClick(item: MenuItemDataModel) { }

	/**
	 * A back press first moves focus from the navigation content to the menu grid, and only a
	 * press made while focus is elsewhere leaves the screen. The callback removes itself before
	 * leaving, so activity.onBackPressed goes on to the next handler instead of coming back here.
	 * A master profile gets that default back action, and any other profile goes through
	 * exitProfileScreen.
	 */
	val backPressedCallback = object : OnBackPressedCallback(true) {
		override fun handleOnBackPressed() {
			if (navigationContainer!!.hasFocus()) {
				menuGrid!!.requestFocus()
			} else {
				remove()
				val activity = activity
				if (activity != null) {
					if (CoreApplication.instance.profileManager.currentProfile.master)
						activity.onBackPressed()
					else
						exitProfileScreen()
				}
			}
		}
	}


	final override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		menuAdapter = MenuItemAdapter(CoreUtils.isTvMode())
	}

	final override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View {
		val view = inflater.inflate(R.layout.fragment_tv_profile_main, container, false)
		titleView = view.findViewById(R.id.profileMainTitle)
		editNameView = view.findViewById(R.id.profileMainEditName)
		navigationContainer = view.findViewById(R.id.profileMainNavigationContainer)
		menuGrid = view.findViewById(R.id.profileMainMenuGrid)
		// onDestroyView nulls the adapter, but onCreate does not run again when only the view is
		// recreated, so the adapter is rebuilt here.
		if (menuAdapter == null)
			menuAdapter = MenuItemAdapter(CoreUtils.isTvMode())
		return view
	}

	override fun onDestinationChanged(
		controller: NavController, destination: NavDestination, arguments: Bundle?
	) { }

	final override fun onDestroyView() {
		super.onDestroyView()
		menuAdapter = null
	}

	final override fun onPause() {
		super.onPause()
		// Everything that onResume attaches is detached here, so the next onResume starts from a
		// clean state.
		backPressedCallback.remove()
		menuGrid?.let { menuGrid ->
			menuGrid.adapter = null
			menuAdapter!!.onMenuClickListener = null
		}
		navController?.removeOnDestinationChangedListener(this)
	}

	final override fun onResume() {
		super.onResume()

		val activity = activity
		// The back callback is registered only in the isNewProfile mode. Otherwise back presses go
		// straight to the activity's other handlers.
		if (activity != null && isNewProfile)
			activity.onBackPressedDispatcher.addCallback(backPressedCallback)

		if (isNewProfile) {
			titleView?.setText(R.string.profile_edit_existing)
			editNameView?.text = profileData.profileName
		}

		if (navController != null) {
			setupNavigation()
			navController?.addOnDestinationChangedListener(this)
		}

		menuGrid?.let { menuGrid ->
			menuGrid.adapter = menuAdapter
			menuAdapter!!.onMenuClickListener = this
			menuAdapter!!.focusDisabled = !isNewProfile
		}
	}

	/**
	 * Passed to submitList in populateMenu so that the grid takes focus again after the rebuilt,
	 * partly disabled list is handed to the adapter.
	 */
	val menuUpdateCallback = Runnable {
		menuGrid?.let { menuGrid ->
			menuGrid.requestFocus()
		}
	}

	fun populateMenu(selectedItemId: Int) {
		val items = mutableListOf<MenuItemDataModel>()
		val itemType =
			if (isNewProfile) MenuItemDataModel.ViewTypes.TV_PROFILE_STEP_EDIT
			else MenuItemDataModel.ViewTypes.TV_PROFILE_STEP
		var isEnabled = true

		MenuItemDataModel.Builder().apply {
			titleId = R.string.tv_profile_menu_profile_details
			subTextId = R.string.numeral_one
			selected = selectedItemId == R.string.tv_profile_menu_profile_details
			this.viewType = itemType
		}.let { ViewInflater.addMenuItemAndNewBuilder(it, items) }
			.apply {
				titleId = R.string.tv_profile_menu_administration
				subTextId = R.string.numeral_two
				selected = selectedItemId == R.string.tv_profile_menu_administration
				this.viewType = itemType
			}.let { ViewInflater.addMenuItemAndNewBuilder(it, items) }
			.apply {
				titleId = R.string.tv_profile_menu_review
				subTextId = R.string.numeral_three
				selected = selectedItemId == R.string.tv_profile_menu_review
				this.viewType = itemType
			}.let { ViewInflater.addMenuItem(it, items) }

		// The delete step is added only in the isNewProfile mode and never for a master profile,
		// so a master profile always sees three steps.
		if (isNewProfile && !profileData.master) {
			MenuItemDataModel.Builder().apply {
				titleId = R.string.tv_profile_menu_delete
				subTextId = R.string.numeral_four
				selected = selectedItemId == R.string.tv_profile_menu_delete
				this.viewType = itemType
			}.let { ViewInflater.addMenuItem(it, items) }
		}

		if (isNewProfile) {
			menuAdapter!!.submitList(items)
		} else {
			// Example: if selectedItemId equals the administration string id, profile details
			// stays enabled while administration and review are disabled. An id that matches no
			// stableId leaves every step enabled.
			val updItems = mutableListOf<MenuItemDataModel>()
			items.forEach {
				// The selected step and every step after it are disabled
				isEnabled = isEnabled && it.stableId != selectedItemId
				MenuItemDataModel.Builder(it).apply {
					this.enabled = isEnabled
				}.let { builder -> ViewInflater.addMenuItem(builder, updItems) }
			}
			menuAdapter!!.submitList(updItems, menuUpdateCallback)
		}
	}
}
