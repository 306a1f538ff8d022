/*
 * Lets the user set a profile's PIN and two flags, both when creating a profile and when editing
 * one; onCreate reads which case applies from the profile manager. The profile and the options
 * adapter are obtained once per fragment and the views once per view. Listeners are wired in
 * onResume and removed in onPause, so they are never attached twice. Typing in either PIN field
 * clears the errors on both, the switch list is rebuilt from the profile's flags after every
 * toggle, and the keyboard actions move from the first PIN field to the second and then press the
 * next button.
 */
package com.torteria.tvbox.core.profiles.mobile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;

import util.support.ViewInflater;

import java.util.ArrayList;

import mv.medianet.app.androidtv.R;

public class CoreProfileAdministrationFragment
    extends Fragment
    implements View.OnClickListener, TextView.OnEditorActionListener, MenuItemAdapter.OnMenuClickListener
{
    /**
     * True when the profile manager is not in edit mode; refreshSwitches uses it to decide whether
     * the purchase switch is offered.
     */
    public boolean creating;
    public ProfileDataModel profile;
    public TextInputLayout pinInput, pinAgainInput;
    public EditText pinEditText, pinAgainEditText;
    public Button nextButton;
    public RecyclerView optionsGrid;
    public MenuItemAdapter optionsAdapter;
    public RecyclerItemDivider optionsDivider;

    public CoreProfileAdministrationFragment()
    {
        pinInput         = null;
        pinAgainInput    = null;
        pinEditText      = null;
        pinAgainEditText = null;
        nextButton       = null;
        optionsGrid      = null;
        optionsAdapter   = null;
        optionsDivider   = null;
    }

    /**
     * Both fields share this watcher, so a change in either one clears the errors on both. It is
     * added in onResume and removed in onPause because a TextView keeps every watcher added to it,
     * and adding it again would make it run twice.
     */
    public final TextWatcher errorClearingWatcher = new TextWatcher()
    {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Do nothing
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Do nothing
        }

        @Override
        public final void afterTextChanged(Editable s)
        {
            pinInput.setError(null);
            pinAgainInput.setError(null);
        }
    };

    /**
     * Rebuilds the switch list from the profile's current flags. The PIN switch is always present.
     * The purchase switch appears when editing, or when creating while the active profile is
     * master and the new profile is not; for example, creating a profile from a non-master active
     * profile yields only the PIN switch.
     */
    public final void refreshSwitches()
    {
        ArrayList<MenuItemDataModel> optionsList = new ArrayList<>();

        MenuItemDataModel.Builder switchItem;

        if (!creating || (CoreApplication.instance.profileManager.getActiveProfile().master && !profile.master))
        {
            switchItem = new MenuItemDataModel.Builder();
            switchItem.titleId = R.string.profile_can_buy_content;
            switchItem.selected = profile.canBuy;
            switchItem.viewType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS_SWITCH;
            ViewInflater.addMenuItem(switchItem, optionsList);
        }

        switchItem = new MenuItemDataModel.Builder();
        switchItem.titleId = R.string.profile_pin_flag_needs_to_login;
        switchItem.selected = profile.pinRequired;
        switchItem.viewType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS_SWITCH;
        ViewInflater.addMenuItem(switchItem, optionsList);

        optionsAdapter.submitList(optionsList);
    }

    /*
     * Fragment life-cycle
     */

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ProfileManager profileManager = CoreApplication.instance.profileManager;

        // currentProfile may be null; in that case onResume leaves the screen before wiring
        // anything.
        profile        = profileManager.currentProfile;
        creating       = !profileManager.editing;
        // The adapter and divider are created once here and outlive the view, so they are
        // reattached in onResume and detached in onPause.
        optionsAdapter = new MenuItemAdapter(CoreUtils.isTvMode());
        optionsDivider = new RecyclerItemDivider(RecyclerView.VERTICAL, 0, ResourcesCompat.getDrawable(getResources(), R.drawable.settings_grid_item_divider, null));
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Each view is looked up by id and may be absent from the layout, so every later use
        // checks it for null first.
        View response = inflater.inflate(R.layout.ref_layout_fragment_profile_administration, container, false);

        // Fetch interface shortcuts
        pinInput      = response.findViewById(R.id.profilePinInput);
        pinAgainInput = response.findViewById(R.id.profilePinAgainInput);
        optionsGrid   = response.findViewById(R.id.profileAdministrationOptionsGrid);
        nextButton    = response.findViewById(R.id.profileNext);

        // Edit text extraction
        if (pinInput != null)
            pinEditText = pinInput.getEditText();
        if (pinAgainInput != null)
            pinAgainEditText = pinAgainInput.getEditText();

        // Both fields are filled with the stored PIN once, when the view is made, so an unchanged
        // profile shows matching entries and what the user types stays when the screen resumes.
        if (profile != null && pinEditText != null)
            pinEditText.setText(profile.pin);
        if (profile != null && pinAgainEditText != null)
            pinAgainEditText.setText(profile.pin);

        return response;
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        // Every listener set in onResume is removed here, so a paused screen ignores input and the
        // next resume does not stack a second copy.
        if (pinEditText != null)
        {
            pinEditText.setOnEditorActionListener(null);
            pinEditText.setOnClickListener(null);
            pinEditText.removeTextChangedListener(errorClearingWatcher);
        }
        if (pinAgainEditText != null)
        {
            pinAgainEditText.setOnEditorActionListener(null);
            pinAgainEditText.setOnClickListener(null);
            pinAgainEditText.removeTextChangedListener(errorClearingWatcher);
        }

        if (optionsGrid != null)
        {
            optionsGrid.setAdapter(null);

            if (optionsDivider != null)
                optionsGrid.removeItemDecoration(optionsDivider);

            optionsAdapter.onMenuClickListener = null;
        }

        if (nextButton != null)
            nextButton.setOnClickListener(null);

        UiUtils.hideKeyboard(pinEditText);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // A missing profile pops this screen off the back stack and returns, so nothing below runs
        // with a null profile.
        if (profile == null)
        {
            Navigation.findNavController(getView()).popBackStack();
            return;
        }

        if (pinEditText != null)
        {
            pinEditText.setOnEditorActionListener(this);
            pinEditText.setOnClickListener(this);
            pinEditText.addTextChangedListener(errorClearingWatcher);
        }
        if (pinAgainEditText != null)
        {
            pinAgainEditText.setOnEditorActionListener(this);
            pinAgainEditText.setOnClickListener(this);
            pinAgainEditText.addTextChangedListener(errorClearingWatcher);
        }

        if (optionsGrid != null)
        {
            optionsGrid.setAdapter(optionsAdapter);

            if (optionsDivider != null)
                optionsGrid.addItemDecoration(optionsDivider);

            optionsAdapter.onMenuClickListener = this;

            // The list is rebuilt after the adapter is attached, so each resume shows switches
            // built from the profile's current flags.
            refreshSwitches();
        }

        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
            nextButton.setActivated(true);
        }
    }

    /*
     * Event listeners
     */

    @Override
    public void onClick(View view)
    {
        // Bring the soft keyboard up for the tapped text field
        if (view == pinEditText)
            UiUtils.showKeyboard(pinEditText);
        else if (view == pinAgainEditText)
            UiUtils.showKeyboard(pinAgainEditText);
    }

    /**
     * Reacts to the action type, not to which field sent it. Next always moves the keyboard to the
     * confirmation field. Done always hides it and clicks the next button, and that click goes to
     * the listener onResume set, which is this fragment's overridable onClick. Returning true
     * marks the action as handled; false leaves any other action to the default handling.
     */
    @Override
    public final boolean onEditorAction(TextView view, int returnKeyType, KeyEvent event)
    {
        if (returnKeyType == EditorInfo.IME_ACTION_NEXT)
        {
            // Move on to the PIN confirmation field
            UiUtils.hideKeyboard(pinEditText);
            UiUtils.showKeyboard(pinAgainEditText);
            return true;
        }
        else if (returnKeyType == EditorInfo.IME_ACTION_DONE)
        {
            // Continue through the next button
            UiUtils.hideKeyboard(pinAgainEditText);
            nextButton.performClick();
            return true;
        }

        // Ignore this event
        return false;
    }

    /**
     * Toggles the flag whose switch title matches, so the profile itself holds the state, then
     * rebuilds the list so the switch shows the new value; any other title changes nothing but
     * still triggers the rebuild.
     */
    @Override
    public final void onItemClick(@NonNull MenuItemDataModel item)
    {
        @StringRes
        int clickedID = item.titleId;

        if (clickedID == R.string.profile_can_buy_content)
           profile.canBuy = !profile.canBuy;
        else if (clickedID == R.string.profile_pin_flag_needs_to_login)
            profile.pinRequired = !profile.pinRequired;

        refreshSwitches();
    }
}
