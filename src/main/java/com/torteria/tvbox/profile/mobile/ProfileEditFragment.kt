/*
 * Mobile editor for the current profile: it takes the profile from the profile manager in
 * onCreate, shows avatar and name editing through AvatarAndNameController, and lists an age group
 * entry and an administration entry that each navigate to their own fragment. onResume wires the
 * menu, the buttons and, under MainActivity, the top-bar interceptor and back callback, and
 * onPause unwires them. The next button sends the profile to the middleware client when a name is
 * set and then leaves through closeEditor, which the close icon and back press also use.
 * onDestroyView clears the manager's current profile and editing flag.
 */
package com.torteria.tvbox.profile.mobile

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.torteria.tvbox.MainActivity
import com.torteria.tvbox.core.CoreApplication
import com.torteria.tvbox.core.MenuItemAdapter
import com.torteria.tvbox.core.helper.CoreUtils
import com.torteria.tvbox.core.mw.RemoteAPI
import com.torteria.tvbox.core.widgets.RecyclerItemDivider
import com.torteria.tvbox.models.MenuItemDataModel
import com.torteria.tvbox.models.ProfileDataModel
import util.support.ViewInflater
import mv.medianet.app.androidtv.R

class ProfileEditFragment :
	Fragment(),
	View.OnClickListener,
	MenuItemAdapter.OnMenuClickListener,
	MainActivity.OnInterceptTopBarMenuItemClick {

	var optionsGrid: RecyclerView? = null

	var nextButton: Button? = null
	var deleteButton: Button? = null

	lateinit var profileData: ProfileDataModel

	var menuAdapter: MenuItemAdapter? = null
	var avatarController: AvatarAndNameController? = null

	override fun onItemClick(item: MenuItemDataModel) {
		// Entries are told apart by titleId, so a click on any other title does nothing.
		when (item.titleId) {
			R.string.tv_profile_menu_administration -> {
				Navigation.findNavController(requireView()).navigate(R.id.action_to_profileAdministrationFragment, null)
			}

			R.string.profile_age_group_header -> {
				Navigation.findNavController(requireView()).navigate(R.id.action_to_profileAgeFragment, null)
			}
		}
	}

	override fun onMenuItemClick(item: MenuItem): Boolean {
		// The close item is recognised by comparing its title with the localised string, and
		// returning true marks the click as consumed here.
		if (TextUtils.equals(item.title, getString(R.string.top_bar_menu_item_close_icon))) {
			closeEditor()
			return true
		}
		return false
	}

	val backPressedCallback = object : OnBackPressedCallback(true) {
		override fun handleOnBackPressed() { closeEditor() }
	}

	/**
	 * The route depends on whether the manager's current profile is master, read at call time
	 * rather than from profileData.
	 */
	fun closeEditor() {
		if (CoreApplication.instance.profileManager.currentProfile.master)
			Navigation.findNavController(requireView()).navigate(R.id.action_backToProfileSelection, null)
		else Navigation.findNavController(requireView()).navigate(R.id.action_popOut, null)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		profileData = CoreApplication.instance.profileManager.currentProfile
		menuAdapter = MenuItemAdapter(CoreUtils.isTvMode())
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View {
		val view = inflater.inflate(R.layout.fragment_profile_edit, container, false)
		optionsGrid = view.findViewById(R.id.profileEditOptionsGrid)
		nextButton = view.findViewById(R.id.profileNext)
		deleteButton = view.findViewById(R.id.profileDelete)
		avatarController = AvatarAndNameController(lifecycle, view, profileData)
		optionsGrid?.addItemDecoration(
			RecyclerItemDivider(
				RecyclerView.VERTICAL,
				0, ResourcesCompat.getDrawable(resources, R.drawable.settings_grid_item_divider, null)
			)
		)
		return view
	}

	override fun onDestroyView() {
		super.onDestroyView()
		avatarController = null
		// The edit session ends with the view: the manager no longer holds a current profile or
		// editing flag, while this fragment keeps the profileData reference it took in onCreate.
		CoreApplication.instance.profileManager.also {
			it.currentProfile = null
			it.editing = false
		}
	}

	override fun onPause() {
		super.onPause()
		// The interceptor and back callback are attached in onResume only when the host is
		// MainActivity, so they are removed here only in that case.
		when (val activity = activity) {
			is MainActivity -> {
				activity.topBarMenuInterceptor = null
				backPressedCallback.remove()
			}
		}
		optionsGrid?.let {
			it.adapter = null
			menuAdapter!!.onMenuClickListener = null
		}
		nextButton?.setOnClickListener(null)
		deleteButton?.setOnClickListener(null)
	}

	override fun onClick(v: View) {
		when (v) {
			nextButton -> {
				if (!TextUtils.isEmpty(profileData.profileName)) {
					CoreApplication.instance.mwClient.sendProfileData(
						RemoteAPI.PuzzlewareCustomerProfileData(profileData), false
					)
					closeEditor()
				} else
					avatarController?.let {
						it.nameWatcher.afterTextChanged(it.nameEditText.editableText)
					}
			}

			deleteButton -> {
				Navigation.findNavController(requireView()).navigate(R.id.action_to_profileDeleteFragment, null)
			}
		}
	}

	override fun onResume() {
		super.onResume()
		when (val activity = activity) {
			is MainActivity -> {
				activity.topBarMenuInterceptor = this
				activity.onBackPressedDispatcher.addCallback(backPressedCallback)
			}
		}
		optionsGrid?.let {
			it.adapter = menuAdapter
			menuAdapter!!.onMenuClickListener = this
			// The list is rebuilt on every resume, so the age subtext is recomputed from
			// profileData.age each time the fragment returns to the foreground.
			mutableListOf<MenuItemDataModel>().apply {
				MenuItemDataModel.Builder().apply {
					titleId = R.string.profile_age_group_header
					secondaryIconId = R.drawable.ic_small_arrow_right
					subTextId = profileData.age.let {
						// Example: age 10 is not -1, not 0 and not 18 or over; it fails it < 7 and
						// matches it < 14, so it gets the children label. Ages -1, 0 and 18 or
						// over all get the allow-all label.
						if (it == -1 || it == 0 || it >= 18)
							R.string.age_choice_allow_all
						else when {
							it < 7 -> R.string.age_choice_infants
							it < 14 -> R.string.age_choice_children
							it < 18 -> R.string.age_choice_teenagers
							else -> 0
						}
					}
					viewType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS
				}.let { builder -> ViewInflater.addMenuItemAndNewBuilder(builder, this) }
					.apply {
						titleId = R.string.tv_profile_menu_administration
						secondaryIconId = R.drawable.ic_small_arrow_right
						viewType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS
					}.let { builder -> ViewInflater.addMenuItem(builder, this) }
				menuAdapter!!.submitList(this)
			}
		}

		nextButton?.let {
			it.setOnClickListener(this)
			// The next button is always shown activated, even before a name is entered; the name
			// check happens in onClick.
			it.isActivated = true
		}
		deleteButton?.let {
			it.setOnClickListener(this)
			// Hiding the button for a master profile means only non-master profiles can reach the
			// delete route from here.
			it.visibility = if (profileData.master) View.GONE else View.VISIBLE
		}
	}
}
