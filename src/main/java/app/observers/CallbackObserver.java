/*
 * Adapts one Observer to seventeen kinds of target screen or view. Each instance holds a target
 * object and an integer kind. onChanged uses the kind to cast both the target and the emitted
 * value, then hands them to a matching static handler. Handlers turn the value into UI updates,
 * list submissions or navigation, reading and writing the target's fields directly. Kinds 0 to 15
 * each pick one handler, and every other value falls through to the product-groups handler, so
 * callers must pair each kind with the right target type and data type.
 */
package app.observers;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.leanback.widget.BaseGridView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.navigation.Navigation;

import com.torteria.tvbox.MainActivity;
import com.torteria.tvbox.MainActivityTv;
import com.torteria.tvbox.core.CoreActivity;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.TilePlayerViewController;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.apps.AppsFragment;
import com.torteria.tvbox.core.guide.FourColumnsEpgFragment;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.login.DeviceCodeFragment;
import com.torteria.tvbox.core.login.LoginFailedFragment;
import com.torteria.tvbox.core.login.NetWaitFragment;
import com.torteria.tvbox.core.mosaic.CoreMosaicChannelsFragment;
import com.torteria.tvbox.core.mw.MwClientState;
import com.torteria.tvbox.core.mw.MwLoginError;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.net.NetStateMon;
import com.torteria.tvbox.core.products.CoreProductGroupsFragment;
import com.torteria.tvbox.core.profiles.BaseProfileSelectionFragment;
import com.torteria.tvbox.core.settings.CoreTopSettingsFragment;
import com.torteria.tvbox.core.smartrows.BaseSmartrowsFragment;
import com.torteria.tvbox.core.smartrows.SearchLayoutTv;
import com.torteria.tvbox.core.smartrows.SmartrowsAdapter;
import com.torteria.tvbox.guide.EventDetailsFragment;
import com.torteria.tvbox.models.AvatarDataModel;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ProductChannelDataModel;
import com.torteria.tvbox.models.ProductGroupDataModel;
import com.torteria.tvbox.models.ProfileDataModel;
import com.torteria.tvbox.models.SuggestionDataModel;
import com.torteria.tvbox.profile.shared.ProfileAvatarFragment;
import com.torteria.tvbox.smartrows.SearchFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mv.medianet.app.androidtv.R;

public final class CallbackObserver implements Observer {

    /**
     * Selects the handler in onChanged; it is fixed at construction, so one instance always serves
     * a single target type and data type.
     */
    public final int kind;
    /**
     * Target the handler acts on; its runtime type must match what kind expects, or the cast in
     * onChanged raises ClassCastException.
     */
    public final Object callback;

    /**
     * The target must not be null; kind is not checked here, and an unlisted value later routes to
     * the product-groups handler.
     */
    public CallbackObserver(@NonNull Object callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onChanged(Object data) {
        // Each case casts both the target and the value; the generic list casts are not checked
        // element by element, so a list of the wrong element type only fails when a handler reads
        // an element.
        switch (kind) {
            case 0: {
                selectProfileFragmentOnChanged((BaseProfileSelectionFragment)this.callback, (List<ProfileDataModel>)data);
                break;
            }
            case 1: {
                coreTopSettingsFragmentOnChanged((CoreTopSettingsFragment)this.callback, (Boolean)data);
                break;
            }
            case 2: {
                baseSmartrowsFragmentOnChanged((BaseSmartrowsFragment)this.callback, (Boolean)data);
                break;
            }
            case 3: {
                smartrowsViewHolderOnChanged((SmartrowsAdapter.SmartrowsViewHolder)this.callback, (Boolean)data);
                break;
            }
            case 4: {
                eventDetailsFragmentOnChanged((EventDetailsFragment)this.callback, (List<?>)data);
                break;
            }
            case 5: {
                profileAvatarFragmentOnChanged((ProfileAvatarFragment)this.callback, (List<AvatarDataModel>)data);
                break;
            }
            case 6: {
                searchFragmentOnChanged((SearchFragment)this.callback, (List<String>)data);
                break;
            }
            case 7: {
                mainActivityTvOnChanged((MainActivityTv)this.callback, (Boolean)data);
                break;
            }
            case 8: {
                mainActivityOnChanged((CoreActivity)this.callback, (Boolean)data);
                break;
            }
            case 9: {
                tilePlayerViewControllerOnChanged((TilePlayerViewController)this.callback, (Boolean)data);
                break;
            }
            case 10: {
                appsFragmentOnChanged((AppsFragment)this.callback, (Boolean)data);
                break;
            }
            case 11: {
                fourColumnsEpgFragmentOnChanged((FourColumnsEpgFragment)this.callback, (List<?>)data);
                break;
            }
            case 12: {
                deviceCodeFragmentOnChanged((DeviceCodeFragment)this.callback, (MwClientState)data);
                break;
            }
            case 13: {
                loginFailedFragmentOnChanged((LoginFailedFragment)this.callback, (MwClientState)data);
                break;
            }
            case 14: {
                netWaitFragmentOnChanged((NetWaitFragment)this.callback, (Pair<NetStateMon.State, NetStateMon.State>)data);
                break;
            }
            case 15: {
                coreMosaicChannelsFragmentOnChanged((CoreMosaicChannelsFragment)this.callback, (List<ChannelDataModel>)data);
                break;
            }
            // Catches every kind outside 0 to 15, for example 16 or -1.
            default: {
                coreProductGroupsFragmentOnChanged((CoreProductGroupsFragment)this.callback, (List<ChannelDataModel>)data);
            }
        }
    }

                                    /*
                                     * ALL PRIVATE */

    private static void selectProfileFragmentOnChanged(@NonNull BaseProfileSelectionFragment fragment,
                                                       List<ProfileDataModel> data) {
        fragment.setProfiles(data);
    }

    private static void coreTopSettingsFragmentOnChanged(@NonNull CoreTopSettingsFragment fragment,
                                                         Boolean online) {
        fragment.buildMenuItems(online);
    }

    private static void baseSmartrowsFragmentOnChanged(@NonNull BaseSmartrowsFragment fragment,
                                                       Boolean searchEnabled) {
        // Only the currently focused tile is updated; with no focused tile the change is dropped,
        // and other tiles keep their earlier highlight state.
        SmartrowsAdapter.SmartrowsViewHolder tile = fragment.focusedHolder;
        if (tile != null) {
            // The highlight is activated only when search is off: searchEnabled true gives
            // activated false. A null Boolean would throw when unboxed.
            boolean activated = !searchEnabled;
            if (tile.highlightView != null)
                tile.highlightView.setActivated(activated);
        }
    }

    private static void smartrowsViewHolderOnChanged(@NonNull SmartrowsAdapter.SmartrowsViewHolder holder,
                                                     Boolean muted) {
        // The two icons are toggled opposite each other: muted true hides muteIcon and shows
        // unmuteIcon, false does the reverse; either may be absent from the layout.
        View muteButton = holder.itemView.findViewById(R.id.muteIcon);
        if (muteButton != null)
            muteButton.setVisibility(muted ? View.GONE : View.VISIBLE);

        View unmuteButton = holder.itemView.findViewById(R.id.unmuteIcon);
        if (unmuteButton != null)
            unmuteButton.setVisibility(muted ? View.VISIBLE : View.GONE);
    }

    private static void eventDetailsFragmentOnChanged(@NonNull EventDetailsFragment fragment,
                                                      List<?> dates) {
        // The emitted dates are not read; the change only triggers updateActions, and only once an
        // EPG item is set on the fragment.
        if (fragment.epgItem != null)
            fragment.updateActions();
    }

    private static void profileAvatarFragmentOnChanged(@NonNull ProfileAvatarFragment fragment,
                                                       List<AvatarDataModel> avatars) {
        // A null or empty list clears the adapter and leaves the profile's avatar untouched.
        if (avatars == null || avatars.isEmpty()) {
            fragment.adapter.submitList(null);
            return;
        }

        // The profile's avatar id decides which entry is marked selected; profileData and its
        // avatar must be non-null here.
        int selectedId = fragment.profileData.avatar.id;
        if (selectedId == Integer.MAX_VALUE) {
            //  Integer.MAX_VALUE marks a missing avatar: take the first one
            fragment.profileData.avatar = new AvatarDataModel(avatars.get(0));
            selectedId = fragment.profileData.avatar.id;
        }

        // Builds new models carrying url, id and a selected flag instead of reusing the emitted
        // ones; with selectedId 7, only entries whose id is 7 get true, and if none match, nothing
        // is marked.
        List<AvatarDataModel> items = new ArrayList<>();
        for (AvatarDataModel m : avatars)
            items.add(new AvatarDataModel(m.url, m.id, m.id == selectedId));

        // The listener is supplied alongside the list here, while the empty path submits without
        // one.
        fragment.adapter.submitList(items, fragment.avatarListener);
    }

    private static void searchFragmentOnChanged(@NonNull SearchFragment fragment,
                                                List<String> suggestions) {
        // Focus moves from the input to the suggestions only when at least one suggestion exists;
        // an empty list sets the flag false but still submits an empty model list below.
        if (fragment.getView() instanceof SearchLayoutTv) {
            ((SearchLayoutTv)fragment.getView()).focusSuggestionsFromInput = suggestions != null && suggestions.size() > 0;
        }

        // At most three suggestions are shown: with five, subList(0, 3) keeps the first three, and
        // they get ids 0, 1 and 2.
        if (suggestions == null)
            fragment.suggestionAdapter.submitList(null);
        else if (suggestions.size() > 3)
            fragment.suggestionAdapter.submitList(toSuggestionModels(suggestions.subList(0, 3)));
        else
            fragment.suggestionAdapter.submitList(toSuggestionModels(suggestions));
    }

    /**
     * Wraps each suggestion text in a model for the suggestion adapter, its position being its id.
     */
    private static List<SuggestionDataModel> toSuggestionModels(List<String> suggestions) {
        // Because the id is read before each add, the first model gets 0 and each later one is one
        // higher; ids restart from 0 on every call.
        List<SuggestionDataModel> models = new ArrayList<>(suggestions.size());
        for (String text : suggestions) {
            SuggestionDataModel model = new SuggestionDataModel();
            model.id = models.size();
            model.text = text;
            models.add(model);
        }
        return models;
    }

    private static void mainActivityTvOnChanged(@NonNull MainActivityTv activity,
                                                Boolean isLoggedIn) {
        // Only an explicit false acts; true is ignored, and a null value throws because equals is
        // called on it.
        if (isLoggedIn.equals(false)) {
            // In STARTED or RESUMED the activity navigates to login unless
            // CoreUtils.hasDestination reports the login graph or navController is null; below
            // STARTED it finishes instead.
            if (activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
                if (activity.navController != null
                        && !CoreUtils.hasDestination(activity.navController, R.id.login_nav_graph))
                    activity.navigateTo(R.id.action_top_to_login);
            } else
                activity.finish();
        }
    }

    private static void mainActivityOnChanged(@NonNull CoreActivity activity,
                                              Boolean isLoggedIn) {
        // Same rule as the TV variant, but the target is cast to MainActivity and navigates
        // through its navController directly rather than through navigateTo. A CoreActivity that
        // is not a MainActivity throws ClassCastException once it is in STARTED or later.
        if (isLoggedIn.equals(false)) {
            if (activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
                if (((MainActivity)activity).navController != null
                        && !CoreUtils.hasDestination(((MainActivity)activity).navController, R.id.login_nav_graph))
                    ((MainActivity) activity).navController.navigate(R.id.action_top_to_login, null, null);
            } else
                activity.finish();
        }
    }

    private static void tilePlayerViewControllerOnChanged(@NonNull TilePlayerViewController controller,
                                                          Boolean muted) {
        // Nothing happens while controlsGroup is set. Otherwise, with something playable, setMuted
        // receives the inverse of the emitted value. With nothing playable, both buttons are made
        // INVISIBLE, which keeps their layout space unlike GONE.
        if (controller.controlsGroup == null) {
            if (CoreApplication.instance.hasPlayable())
                controller.setMuted(!muted);
            else {
                if (controller.muteButton != null)
                    controller.muteButton.setVisibility(View.INVISIBLE);
                if (controller.unmuteButton != null)
                    controller.unmuteButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private static void appsFragmentOnChanged(@NonNull AppsFragment fragment,
                                              Boolean hasApps) {
        // The content and empty views are always set to opposite states, and both must be
        // non-null; a null Boolean would throw on unboxing.
        fragment.contentView.setVisibility(hasApps ? View.VISIBLE : View.GONE);
        fragment.emptyView.setVisibility(hasApps ? View.GONE : View.VISIBLE);
    }

    private static void fourColumnsEpgFragmentOnChanged(@NonNull FourColumnsEpgFragment fragment,
                                                        List<?> data) {
        // Events reload only for a selected row inside the adapter's range. With 10 channels,
        // positions 0 to 9 reload, while a negative position or 10 does nothing. The emitted list
        // itself is not read.
        int selectedChannelPos = ((BaseGridView) fragment.channelsGrid).getSelectedPosition();
        if (0 <= selectedChannelPos && selectedChannelPos < fragment.channelAdapter.getItemCount())
            fragment.reloadEvents();
    }

    private static void deviceCodeFragmentOnChanged(@NonNull DeviceCodeFragment fragment,
                                                    MwClientState state) {
        // waitingForResult is set before leaving for the profile login screen; IDLE pops this
        // screen instead, and any other state is ignored. Both branches need the fragment's view
        // to be attached to find the NavController.
        if (MwUtils.isActiveState(state)) {
            fragment.waitingForResult = true;
            Navigation.findNavController(fragment.getView()).navigate(R.id.profileLoginFragment, null, null);
        } else if (state == MwClientState.IDLE)
            Navigation.findNavController(fragment.getView()).popBackStack();
    }

    private static void loginFailedFragmentOnChanged(@NonNull LoginFailedFragment fragment,
                                                     MwClientState state) {
        // Only FAILED fills in the error screen; every other state pops this fragment off the back
        // stack.
        if (state == MwClientState.FAILED) {
            PuzzlewareMW mwc = CoreApplication.instance.mwClient;
            // Without a client or a recorded error, a freshly constructed MwLoginError is used, so
            // the checks below read its default fields.
            MwLoginError le = mwc != null && mwc.loginError != null ? mwc.loginError : new MwLoginError();

            MwLoginError.ErrType errType = le.errType;
            MwLoginError.MainCode mainCode = le.mainCode;
            MwLoginError.ExtraCode extraCode = le.extraCode;

            // A title of 0 leaves the layout's title text as it is; only the network case sets
            // one.
            int titleResId = 0;
            int errorResId = R.string.login_failed_text_generic;

            // A network type of "unknown" is checked first, so it overrides any login error code.
            // Otherwise the triple of error type, main code and extra code picks the message, and
            // the generic text remains when no branch matches.
            boolean disconnected = TextUtils.equals(CoreApplication.instance.getNetworkType(), "unknown");
            if (disconnected) {
                titleResId = R.string.login_failed_network_title;
                errorResId = R.string.login_failed_text_network;
            } else if (errType == MwLoginError.ErrType.LOGIN && mainCode == MwLoginError.MainCode.INVALID_GRANT && extraCode == MwLoginError.ExtraCode.INVALID_USER_CREDENTIALS) {
                errorResId = R.string.login_failed_text_bad_userpass;
            } else if (errType == MwLoginError.ErrType.LOGIN && mainCode == MwLoginError.MainCode.INVALID_GRANT && extraCode == MwLoginError.ExtraCode.NONE
                    || errType == MwLoginError.ErrType.LOGIN && mainCode == MwLoginError.MainCode.SERVER_ERROR && extraCode == MwLoginError.ExtraCode.NONE) {
                errorResId = R.string.login_failed_text_bad_registration;
            } else if (errType == MwLoginError.ErrType.LOGIN && mainCode == MwLoginError.MainCode.CLIENT_ID_CHANGED)
                errorResId = R.string.login_failed_text_changed_clientid;

            if (titleResId != 0)
                fragment.titleText.setText(titleResId);
            // The chosen string resource is parsed as HTML in legacy mode, so markup inside it
            // renders as styled text; getContext() must be non-null here.
            fragment.errorText.setText(HtmlCompat.fromHtml(fragment.getContext().getString(errorResId), HtmlCompat.FROM_HTML_MODE_LEGACY));
            // The packed code is printed as eight zero-padded lowercase hex digits, for example
            // 255 as 0x000000ff. Locale.ROOT keeps the digits independent of the device locale.
            fragment.errorCodeText.setText(String.format(Locale.ROOT, "0x%08x", le.packedCode()));
            // The forgot button appears only for bad user credentials, the same condition as the
            // bad-userpass message, and only in layouts that include it; it is never hidden here.
            if (fragment.forgotButton != null && errType == MwLoginError.ErrType.LOGIN && mainCode == MwLoginError.MainCode.INVALID_GRANT && extraCode == MwLoginError.ExtraCode.INVALID_USER_CREDENTIALS)
                fragment.forgotButton.setVisibility(View.VISIBLE);
        } else
            Navigation.findNavController(fragment.getView()).popBackStack();
    }

    private static void netWaitFragmentOnChanged(@NonNull NetWaitFragment fragment,
                                                 Pair<NetStateMon.State, NetStateMon.State> data) {
        // Only the first state of the pair is checked and the second is ignored; login starts on
        // each emission whose first state is CONNECTED.
        NetStateMon.State state = data.first;
        if (state == NetStateMon.State.CONNECTED)
            fragment.startLogin();
    }

    private static void coreMosaicChannelsFragmentOnChanged(@NonNull CoreMosaicChannelsFragment fragment,
                                                            List<ChannelDataModel> channels) {
        // Null or empty clears the adapter. Otherwise each channel is wrapped in a new
        // ChannelDataModel built from it, so the adapter receives new instances in a new list.
        if (channels == null || channels.isEmpty())
            fragment.adapter.submitList(null);
        else {
            List<ChannelDataModel> items = new ArrayList<>();
            for (ChannelDataModel c : channels)
                items.add(new ChannelDataModel(c));

            fragment.adapter.submitList(items);
        }
    }

    private static void coreProductGroupsFragmentOnChanged(@NonNull CoreProductGroupsFragment fragment,
                                                           List<ChannelDataModel> channels) {
        List<ProductChannelDataModel> validChannels = new ArrayList<>();
        ProductChannelDataModel ch;
        // The channel list must be non-null. A channel is kept only when it is always visible and
        // access control does not report it locked.
        for (ChannelDataModel channel : channels) {
            if (channel.alwaysVisible && !ContentAccessControl.isLocked(CoreApplication.instance.contentAccessControl.getLockStatus(new PlayableItemDataModel(channel)))) {
                // Only the first genre name and the first OTT group name are kept, each null when
                // its list is empty, and the channel's position is carried over.
                String genreName = channel.genreNames.isEmpty() ? null : channel.genreNames.get(0);
                String ottGroupName = channel.ottGroupNames.isEmpty() ? null : channel.ottGroupNames.get(0);
                ch = new ProductChannelDataModel(channel.id, channel.name, null, genreName, ottGroupName, null);
                ch.position = channel.position;
                validChannels.add(ch);
            }
        }

        // An empty result removes the header group. Otherwise a header group with id
        // Long.MAX_VALUE and a localized name wraps the kept channels. Both paths end in
        // refreshGroups.
        if (validChannels.isEmpty()) {
            fragment.headerGroup = null;
            fragment.refreshGroups();
        } else {
            String name = fragment.getContext().getString(R.string.product_group_manual_channels);
            fragment.headerGroup = new ProductGroupDataModel(Long.MAX_VALUE, name, null, validChannels);
            fragment.refreshGroups();
        }
    }
}
