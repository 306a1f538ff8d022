/*
 * Turns a chosen item into a navigation step and reports whether playback was started. Groups go
 * to a series screen (TV or mobile destination) or to a nested smartrows screen, each given a
 * Bundle filled key by key from an args map, using the same defaults as fromBundle; VOD items open
 * a details screen through direction objects that carry parentId; any other item leads to a demo
 * dialog, the player, a notification prompt or a reminder dialog, depending on account access and
 * item state. The checks run in a fixed order, so an item that is a group never reaches the VOD or
 * player branches.
 */
package com.torteria.tvbox.smartrows;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;

import com.torteria.tvbox.MainNavGraphDirections$ActionGlobalToVodItemDetailsFragment;
import com.torteria.tvbox.MainNavGraphDirections$ActionGlobalToVodItemDetailsFragmentTv;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationsEnableDialog;
import com.torteria.tvbox.core.dialogs.TileReminderDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.NotificationUtils;
import com.torteria.tvbox.launcher.vod.SeriesFragmentTvArgs;
import com.torteria.tvbox.launcher.vod.SeriesMobileFragmentArgs;
import com.torteria.tvbox.models.ColorData;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.VodItemDataModel;

import java.io.Serializable;
import java.util.HashMap;

import mv.medianet.app.androidtv.R;

public abstract class SmartrowsUtils {

    /**
     * A null item or a null fragmentManager returns false before any check, even though only the
     * reminder dialog uses the fragment manager; the result is true only in the two branches that
     * open the player.
     */
    @SuppressWarnings("unchecked")
    public static boolean navigateToItem(@Nullable PlayableItemDataModel item, @NonNull NavController navController, FragmentManager fragmentManager, PlayableItemDataModel parentItem, String parentId, ColorData colorData) {
        if (item == null)
            return false;
        VodItemDataModel vodItem = item.vod;
        if (fragmentManager == null) {
            return false;
        }
        if (item.isGroup()) {
            GroupDataModel group = item.group;
            GroupDataModel.GroupType groupType = group.groupType;
            String groupId = group.key;
            if (groupType == GroupDataModel.GroupType.SERIES) {
                if (CoreUtils.isTvMode()) {
                    SeriesFragmentTvArgs.Builder builder = new SeriesFragmentTvArgs.Builder(item);
                    // A group with a null key throws IllegalArgumentException here; the builder
                    // has already been created, but nothing has been navigated yet.
                    if (groupId == null) {
                        throw new IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.");
                    }
                    HashMap builderArguments = builder.arguments;
                    builderArguments.put("groupId", groupId);
                    SeriesFragmentTvArgs args = new SeriesFragmentTvArgs(builderArguments);
                    // Build the destination arguments bundle
                    Bundle bundle = new Bundle();
                    HashMap arguments = args.arguments;
                    // groupId was just put, so the first branch is always taken here; the fallback
                    // "home" matches the default fromBundle uses.
                    if (arguments.containsKey("groupId")) {
                        bundle.putString("groupId", (String) arguments.get("groupId"));
                    } else {
                        bundle.putString("groupId", "home");
                    }
                    if (arguments.containsKey("item")) {
                        PlayableItemDataModel argumentItem = (PlayableItemDataModel) arguments.get("item");
                        // The check is on the class, not the value: a null item takes the else
                        // branch and is stored through putParcelable as null.
                        if (!Parcelable.class.isAssignableFrom(PlayableItemDataModel.class) && argumentItem != null) {
                            if (!Serializable.class.isAssignableFrom(PlayableItemDataModel.class)) {
                                throw new UnsupportedOperationException(PlayableItemDataModel.class.getName()
                                        .concat(" must implement Parcelable or Serializable or must be an Enum."));
                            }
                            bundle.putSerializable("item", (Serializable) Serializable.class.cast(argumentItem));
                        } else {
                            bundle.putParcelable("item", (Parcelable) Parcelable.class.cast(argumentItem));
                        }
                    }
                    // When the map lacks parentColorData, an explicit null is stored, so the
                    // destination still finds the key present.
                    if (arguments.containsKey("parentColorData")) {
                        ColorData argumentColorData = (ColorData) arguments.get("parentColorData");
                        if (!Parcelable.class.isAssignableFrom(ColorData.class) && argumentColorData != null) {
                            if (!Serializable.class.isAssignableFrom(ColorData.class)) {
                                throw new UnsupportedOperationException(ColorData.class.getName()
                                        .concat(" must implement Parcelable or Serializable or must be an Enum."));
                            }
                            bundle.putSerializable("parentColorData",
                                    (Serializable) Serializable.class.cast(argumentColorData));
                        } else {
                            bundle.putParcelable("parentColorData", (Parcelable) Parcelable.class.cast(argumentColorData));
                        }
                    } else {
                        bundle.putSerializable("parentColorData", null);
                    }
                    navController.navigate(R.id.seriesFragment, bundle, null);
                    // Opening a screen does not count as starting playback, so every navigation
                    // that does not lead to the player returns false.
                    return false;
                }
                // Mobile path: same steps as the TV branch, except that its bundle gets no
                // parentColorData key at all.
                SeriesMobileFragmentArgs.Builder builder = new SeriesMobileFragmentArgs.Builder(item);
                if (groupId == null) {
                    throw new IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.");
                }
                HashMap builderArguments = builder.arguments;
                builderArguments.put("groupId", groupId);
                SeriesMobileFragmentArgs args = new SeriesMobileFragmentArgs(builderArguments);
                // Build the destination arguments bundle
                Bundle bundle = new Bundle();
                HashMap arguments = args.arguments;
                if (arguments.containsKey("groupId")) {
                    bundle.putString("groupId", (String) arguments.get("groupId"));
                } else {
                    bundle.putString("groupId", "home");
                }
                if (arguments.containsKey("item")) {
                    PlayableItemDataModel argumentItem = (PlayableItemDataModel) arguments.get("item");
                    if (!Parcelable.class.isAssignableFrom(PlayableItemDataModel.class) && argumentItem != null) {
                        if (!Serializable.class.isAssignableFrom(PlayableItemDataModel.class)) {
                            throw new UnsupportedOperationException(PlayableItemDataModel.class.getName()
                                    .concat(" must implement Parcelable or Serializable or must be an Enum."));
                        }
                        bundle.putSerializable("item", (Serializable) Serializable.class.cast(argumentItem));
                    } else {
                        bundle.putParcelable("item", (Parcelable) Parcelable.class.cast(argumentItem));
                    }
                }
                navController.navigate(R.id.seriesMobileFragment, bundle, null);
                return false;
            } else {
                SmartrowsFragmentArgs.Builder builder = new SmartrowsFragmentArgs.Builder();
                if (groupId == null) {
                    throw new IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.");
                }
                HashMap builderArguments = builder.arguments;
                builderArguments.put("groupId", groupId);
                // The template is stored as its string label, which the nested screen reads back
                // through getGroupTemplate; isInnerGroup is TRUE here, while fromBundle defaults
                // it to false.
                builderArguments.put("groupTemplate", GroupDataModel.TemplateType.label(group.fallbackTemplate));
                builderArguments.put("isInnerGroup", Boolean.TRUE);
                builderArguments.put("parentColorData", colorData);
                // The heading comes from the parent item's metadata when a parent is given and
                // from the group's own metadata otherwise, e.g. a group opened from inside another
                // group shows that outer group's title.
                if (parentItem != null) {
                    builderArguments.put("parentGroupTitle", CoreApplication.instance.getMetadata(parentItem).getTitle());
                } else {
                    builderArguments.put("parentGroupTitle", group.metadata.getTitle());
                }
                SmartrowsFragmentArgs args = new SmartrowsFragmentArgs(builderArguments);
                // Build the destination arguments bundle
                Bundle bundle = new Bundle();
                HashMap arguments = args.arguments;
                // All five keys were put just above, so each if takes its first branch; the else
                // defaults match fromBundle's, so a missing key would read back the same on the
                // other side.
                if (arguments.containsKey("groupId")) {
                    bundle.putString("groupId", (String) arguments.get("groupId"));
                } else {
                    bundle.putString("groupId", "home");
                }
                if (arguments.containsKey("groupTemplate")) {
                    bundle.putString("groupTemplate", (String) arguments.get("groupTemplate"));
                } else {
                    bundle.putString("groupTemplate", "row");
                }
                if (arguments.containsKey("isInnerGroup")) {
                    bundle.putBoolean("isInnerGroup", (Boolean) arguments.get("isInnerGroup"));
                } else {
                    bundle.putBoolean("isInnerGroup", false);
                }
                if (arguments.containsKey("parentGroupTitle")) {
                    bundle.putString("parentGroupTitle", (String) arguments.get("parentGroupTitle"));
                } else {
                    bundle.putString("parentGroupTitle", null);
                }
                if (arguments.containsKey("parentColorData")) {
                    ColorData argumentColorData = (ColorData) arguments.get("parentColorData");
                    if (!Parcelable.class.isAssignableFrom(ColorData.class) && argumentColorData != null) {
                        if (!Serializable.class.isAssignableFrom(ColorData.class)) {
                            throw new UnsupportedOperationException(ColorData.class.getName()
                                    .concat(" must implement Parcelable or Serializable or must be an Enum."));
                        }
                        bundle.putSerializable("parentColorData", (Serializable) Serializable.class.cast(argumentColorData));
                    } else {
                        bundle.putParcelable("parentColorData", (Parcelable) Parcelable.class.cast(argumentColorData));
                    }
                } else {
                    bundle.putSerializable("parentColorData", null);
                }
                navController.navigate(R.id.smartrowsFragment, bundle, null);
                return false;
            }
        }
        // Reached only for items that are not groups; isTvMode picks between the two details
        // destinations, each built from item.vod.
        if (item.isVod()) {
            if (CoreUtils.isTvMode()) {
                MainNavGraphDirections$ActionGlobalToVodItemDetailsFragmentTv directions = new MainNavGraphDirections$ActionGlobalToVodItemDetailsFragmentTv(vodItem);
                // parentId is added to the directions' own map after construction and is passed
                // through unchecked, so null is forwarded as is.
                directions.arguments.put("parentId", parentId);

                navController.navigate(directions);
                return false;
            }
            MainNavGraphDirections$ActionGlobalToVodItemDetailsFragment directions = new MainNavGraphDirections$ActionGlobalToVodItemDetailsFragment(vodItem);
            directions.arguments.put("parentId", parentId);

            navController.navigate(directions);
            return false;
        }
        CoreApplication application = CoreApplication.instance;
        // A demo user is stopped here before any access or live check, so such a user never
        // reaches the player from this method.
        if (application.isDemoUser()) {
            navController.navigate(R.id.appInDemoDialog, null, null);
            return false;
        }
        // Without full access, every remaining item, live or upcoming, goes to the player;
        // resumeBookmark(item, true) is called first because the player destination is given no
        // bundle of its own.
        if (!application.isFullAccess()) {
            CoreApplication.instance.resumeBookmark(item, true);
            navController.navigate(R.id.action_global_to_playerFragment, null, null);
            return true;
        }
        // Live items that are also upcoming skip this branch and are handled by the reminder check
        // below.
        if (item.isLive() && !item.isUpcoming()) {
            CoreApplication.instance.resumeBookmark(item, true);
            navController.navigate(R.id.action_global_to_playerFragment, null, null);
            return true;
        }
        if (item.isUpcoming()) {
            // Only on mobile with reminder notifications turned off is the permission prompt shown
            // instead of the reminder; TV mode goes straight to the dialog.
            if (!CoreUtils.isTvMode() && !NotificationUtils.isNotificationEnabledFor(NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL)) {
                NotificationUtils.showNotificationPermissionDialog();
                return false;
            }
            // The dialog is built from the item's epg and shown through the fragment manager that
            // was null-checked at the start.
            TileReminderDialog reminderDialog = new TileReminderDialog(item.epg);
            reminderDialog.show(fragmentManager, "TileReminderDialog");
            return false;
        }
        // Full-access items that are neither live nor upcoming fall through here with no action.
        return false;
    }

}
